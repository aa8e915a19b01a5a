// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** SET_MODE (id 11, len 6). */
public class SetMode {
    public static final int MSG_ID = 11;
    public static final int LEN = 6;

    public long customMode;    // @0 u32
    public short targetSystem; // @4 u8
    public short baseMode;     // @5 u8

    public SetMode() {
    }

    public SetMode(MavLinkPacket p) {
        customMode = p.getU32(0);
        targetSystem = (short) p.getU8(4);
        baseMode = (short) p.getU8(5);
    }

    /** Packs as the ground station: sysid 255, compid 190. */
    public MavLinkPacket pack() {
        ByteBuffer b = ByteBuffer.allocate(LEN).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, (int) customMode);
        b.put(4, (byte) targetSystem);
        b.put(5, (byte) baseMode);
        return new MavLinkPacket(255, 190, MSG_ID, b.array());
    }
}
