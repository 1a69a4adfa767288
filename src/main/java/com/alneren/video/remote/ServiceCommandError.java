package com.alneren.video.remote;

/**
 * Error of a command sent to a remote device: a code, a message and what the device answered.
 */
public class ServiceCommandError extends Exception {
    private final int code;
    private final Object payload;

    public ServiceCommandError(int code, String message, Object payload) {
        super(message);
        this.code = code;
        this.payload = payload;
    }

    public int getCode() {
        return code;
    }

    public Object getPayload() {
        return payload;
    }
}
