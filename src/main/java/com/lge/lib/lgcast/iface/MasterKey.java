/*
 * Holds key bytes, IV bytes, a key id and a key name as public fields.
 */
package com.lge.lib.lgcast.iface;

public class MasterKey {
    public byte[] key;
    public byte[] iv;
    public String keyId;
    public String keyName;
}
