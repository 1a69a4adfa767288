package com.alneren.video.remote;

/**
 * RemoteStatus
 * Value object that packages a state for a remote end point
 * Packages a RemoteDevice object with meta data about the remote endpoint
 */

public class RemoteStatus {
    private RemoteDevice device;
    private int state;

    /**
     * No setters, so a status never changes after construction; device is stored unchecked.
     */
    public RemoteStatus(int state, RemoteDevice device) {
        this.state = state;
        this.device = device;
    }

    public RemoteDevice getDevice() {
        return device;
    }

    public int getState() {
        return state;
    }
}
