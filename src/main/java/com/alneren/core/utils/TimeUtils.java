/*
 * Declares an empty time utility class with no members.
 */
package com.alneren.core.utils;

public class TimeUtils {
}
