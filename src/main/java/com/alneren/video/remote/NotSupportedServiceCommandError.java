package com.alneren.video.remote;

/**
 * Not-supported error for service commands
 */

public class NotSupportedServiceCommandError extends ServiceCommandError {

    /**
     * Code 0 with null arguments. Protected, so only subclasses and this package can create it.
     */
    protected NotSupportedServiceCommandError() {
        super(0, null, null);
    }
}
