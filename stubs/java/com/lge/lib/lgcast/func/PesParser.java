// Stand-in for a class of the LG screen-capture library that the tree lacks (not served; written for this project
// from its callers in com/lge/lib/lgcast and the MPEG-TS layout of ISO/IEC 13818-1).
package com.lge.lib.lgcast.func;

/** A PES packet piece: at a payload unit start, its header (PTS) is skipped; otherwise the whole payload is data. */
public class PesParser {
    public int startIndicator;
    public long pts;
    public int dataOffset;
    public int dataLength;

    public PesParser(int payloadUnitStart, byte[] packet, int offset) {
        dataOffset = offset;
        if (payloadUnitStart == 1 && offset + 9 <= packet.length
                && packet[offset] == 0 && packet[offset + 1] == 0 && packet[offset + 2] == 1) {
            startIndicator = 1;
            if ((packet[offset + 7] & 0x80) != 0 && offset + 14 <= packet.length) {
                int p = offset + 9;
                pts = (((long) (packet[p] >> 1) & 0x07) << 30) | ((packet[p + 1] & 0xffL) << 22)
                        | (((packet[p + 2] & 0xffL) >> 1) << 15) | ((packet[p + 3] & 0xffL) << 7) | ((packet[p + 4] & 0xffL) >> 1);
            }
            dataOffset = Math.min(offset + 9 + (packet[offset + 8] & 0xff), packet.length);
        }
        dataLength = packet.length - dataOffset;
    }
}
