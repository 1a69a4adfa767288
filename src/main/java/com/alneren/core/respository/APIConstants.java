/*
 * Holds the HTTP status codes 403 and 401 as shared static values.
 */
package com.alneren.core.respository;

public class APIConstants {
    public static int FORBIDDEN_CODE = 403;
    public static int UNAUTHORIZED = 401;
}
