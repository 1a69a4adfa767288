/*
 * Checked exception for video ad failures, carrying only a message.
 */
package com.dorvero.ng.videohelper.error;

public class VmaxVideoException extends Exception {
    public VmaxVideoException(String message) {
        super(message);
    }
}
