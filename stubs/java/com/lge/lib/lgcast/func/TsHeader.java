// Stand-in for a class of the LG screen-capture library that the tree lacks (not served; written for this project
// from its callers in com/lge/lib/lgcast and the MPEG-TS layout of ISO/IEC 13818-1).
package com.lge.lib.lgcast.func;

/** The 4-byte header of one 188-byte transport packet, and where its payload starts (after any adaptation field). */
public class TsHeader {
    public final int pid;
    public final int payloadUnitStart;
    public final int payloadOffset;

    public TsHeader(byte[] packet) {
        pid = ((packet[1] & 0x1f) << 8) | (packet[2] & 0xff);
        payloadUnitStart = (packet[1] >> 6) & 1;
        int adaptation = (packet[3] >> 4) & 3;
        int offset = 4;
        if (adaptation == 2 || adaptation == 3) offset += 1 + (packet[4] & 0xff);
        payloadOffset = (adaptation == 2) ? packet.length : Math.min(offset, packet.length);
    }
}
