// Stand-in for a class of the LG screen-capture library that the tree lacks (not served; written for this project
// from its callers in com/lge/lib/lgcast and the MPEG-TS layout of ISO/IEC 13818-1).
package com.lge.lib.lgcast.func;

/** The program association table: the PID of the first program map (-1 when the packet holds none). */
public class PatParser {
    public int pmtPid = -1;

    public PatParser(int payloadUnitStart, byte[] packet, int offset) {
        int section = Psi.sectionStart(payloadUnitStart, packet, offset);
        if (section < 0) return;
        int end = Psi.sectionEnd(packet, section);
        for (int p = section + 8; p + 4 <= end; p += 4) {
            int program = ((packet[p] & 0xff) << 8) | (packet[p + 1] & 0xff);
            if (program != 0) {
                pmtPid = ((packet[p + 2] & 0x1f) << 8) | (packet[p + 3] & 0xff);
                return;
            }
        }
    }
}
