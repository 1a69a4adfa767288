/*
 * Declares only an empty public class with no members.
 */
package com.dalvatec.utils;

public class JsonUtils {
}
