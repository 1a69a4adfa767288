// Stand-in for the Connect SDK's CastDevice (not served by the registry; written for this project from its callers):
// the id, name and type of a cast device.
package com.connectsdk;

public class CastDevice {
    private final String id;
    private final String name;
    private final String type;

    CastDevice(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
