/*
 * A checked exception that carries only a message about a VAST problem.
 */
package com.dorvero.ng.vasthelper.error;

public class VmaxVastException extends Exception {
    public VmaxVastException(String message) {
        super(message);
    }
}
