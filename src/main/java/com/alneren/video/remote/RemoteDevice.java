package com.alneren.video.remote;

/**
 * RemoteDevice
 * A value object representing the meta data about the remote endpoint
 */

public class RemoteDevice {
    public String id;
    public String model;
    public String name;

    /**
     * Fields start empty rather than null.
     */
    public RemoteDevice() {
        id = "";
        model = "";
        name = "";
    }
}
