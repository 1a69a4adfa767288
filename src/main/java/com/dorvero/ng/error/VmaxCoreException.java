/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package com.dorvero.ng.error;

public class VmaxCoreException extends Exception {
    public VmaxCoreException(String message) {
        super(message);
    }
}
