package com.alneren.core.utils;

public class FcUtils {

    /***
     * To check whether a string is null or empty.
     */
    public static boolean isNullOrEmpty(String string) {
        // True for null or zero length. A string of only spaces counts as non-empty.
        return !(string != null && !string.isEmpty());
    }

}
