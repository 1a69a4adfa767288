// Stand-in for a class of the LG screen-capture library that the tree lacks (not served; written for this project
// from its callers in com/lge/lib/lgcast and the MPEG-TS layout of ISO/IEC 13818-1).
package com.lge.lib.lgcast.func;

/** Where a table section starts in a packet payload, and where its entries end (before the CRC). */
final class Psi {
    static int sectionStart(int payloadUnitStart, byte[] packet, int offset) {
        if (payloadUnitStart != 1 || offset >= packet.length) return -1;
        int section = offset + 1 + (packet[offset] & 0xff);
        return section + 3 <= packet.length ? section : -1;
    }

    static int sectionEnd(byte[] packet, int section) {
        int length = ((packet[section + 1] & 0x0f) << 8) | (packet[section + 2] & 0xff);
        return Math.min(section + 3 + length - 4, packet.length);
    }
}
