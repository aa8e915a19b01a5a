// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** HEARTBEAT (id 0, len 9). */
public class Heartbeat {
    public static final int MSG_ID = 0;
    public static final int LEN = 9;

    public long subMode;      // @0 u32 custom_mode
    public short type;        // @4 u8
    public short autopilot;   // @5 u8
    public short statusFlags; // @6 u8 base_mode
    public short mainMode;    // @7 u8 system_status

    public Heartbeat() {
    }

    public Heartbeat(MavLinkPacket p) {
        subMode = p.getU32(0);
        type = (short) p.getU8(4);
        autopilot = (short) p.getU8(5);
        statusFlags = (short) p.getU8(6);
        mainMode = (short) p.getU8(7);
    }

    /** Packs as the ground station: sysid 255, compid 190, mavlink_version 3. */
    public MavLinkPacket pack() {
        ByteBuffer b = ByteBuffer.allocate(LEN).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, (int) subMode);
        b.put(4, (byte) type);
        b.put(5, (byte) autopilot);
        b.put(6, (byte) statusFlags);
        b.put(7, (byte) mainMode);
        b.put(8, (byte) 3);
        return new MavLinkPacket(255, 190, MSG_ID, b.array());
    }
}
