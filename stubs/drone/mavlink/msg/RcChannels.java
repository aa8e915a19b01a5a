// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

/** RC_CHANNELS (id 65, len 42); chanN is the u16 at 4 + 2*(N-1). */
public class RcChannels {
    public int chan1, chan2, chan3, chan4, chan5, chan6, chan7;
    public int chan8, chan9, chan10, chan11, chan12, chan13, chan14;

    public RcChannels(MavLinkPacket p) {
        chan1 = p.getU16(4);
        chan2 = p.getU16(6);
        chan3 = p.getU16(8);
        chan4 = p.getU16(10);
        chan5 = p.getU16(12);
        chan6 = p.getU16(14);
        chan7 = p.getU16(16);
        chan8 = p.getU16(18);
        chan9 = p.getU16(20);
        chan10 = p.getU16(22);
        chan11 = p.getU16(24);
        chan12 = p.getU16(26);
        chan13 = p.getU16(28);
        chan14 = p.getU16(30);
    }
}
