// Stand-in for a class of the LG screen-capture library that the tree lacks (not served; written for this project
// from its callers in com/lge/lib/lgcast and the MPEG-TS layout of ISO/IEC 13818-1).
package com.lge.lib.lgcast.func;

/** The program map table: the PID of the first H.264 stream (-1 when the packet holds none). */
public class PmtParser {
    private static final int STREAM_TYPE_H264 = 0x1b;
    public int videoPid = -1;

    public PmtParser(int payloadUnitStart, byte[] packet, int offset) {
        int section = Psi.sectionStart(payloadUnitStart, packet, offset);
        if (section < 0 || section + 12 > packet.length) return;
        int end = Psi.sectionEnd(packet, section);
        int p = section + 12 + (((packet[section + 10] & 0x0f) << 8) | (packet[section + 11] & 0xff));
        while (p + 5 <= end) {
            int pid = ((packet[p + 1] & 0x1f) << 8) | (packet[p + 2] & 0xff);
            if ((packet[p] & 0xff) == STREAM_TYPE_H264) {
                videoPid = pid;
                return;
            }
            p += 5 + (((packet[p + 3] & 0x0f) << 8) | (packet[p + 4] & 0xff));
        }
    }
}
