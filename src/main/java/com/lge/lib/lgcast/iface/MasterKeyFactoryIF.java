/*
 * Exposes MasterKeyParser's text and byte parsing through one parser created with the factory.
 * Both methods return a raw ArrayList whose element type the parser sets.
 */
package com.lge.lib.lgcast.iface;

import com.lge.lib.lgcast.func.MasterKeyParser;

import java.util.ArrayList;

public class MasterKeyFactoryIF {
    private MasterKeyParser impl;

    public MasterKeyFactoryIF() {
        impl = new MasterKeyParser();
    }

    public ArrayList parseText(String data) {
        return impl.fromText(data);
    }

    public ArrayList parseBytes(byte[] data) {
        return impl.fromBytes(data);
    }
}
