// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** COMMAND_LONG (id 76, len 33). */
public class CommandLong {
    public static final int MSG_ID = 76;
    public static final int LEN = 33;

    public float param1, param2, param3, param4, param5, param6, param7; // @0..@24
    public int command;            // @28 u16
    public short targetSystem;     // @30 u8
    public short targetComponent;  // @31 u8
    public short confirmation;     // @32 u8

    public CommandLong() {
    }

    public CommandLong(MavLinkPacket p) {
        param1 = p.getFloat(0);
        param2 = p.getFloat(4);
        param3 = p.getFloat(8);
        param4 = p.getFloat(12);
        param5 = p.getFloat(16);
        param6 = p.getFloat(20);
        param7 = p.getFloat(24);
        command = p.getU16(28);
        targetSystem = (short) p.getU8(30);
        targetComponent = (short) p.getU8(31);
        confirmation = (short) p.getU8(32);
    }

    /** Packs as the ground station: sysid 255, compid 190. */
    public MavLinkPacket pack() {
        ByteBuffer b = ByteBuffer.allocate(LEN).order(ByteOrder.LITTLE_ENDIAN);
        b.putFloat(0, param1);
        b.putFloat(4, param2);
        b.putFloat(8, param3);
        b.putFloat(12, param4);
        b.putFloat(16, param5);
        b.putFloat(20, param6);
        b.putFloat(24, param7);
        b.putShort(28, (short) command);
        b.put(30, (byte) targetSystem);
        b.put(31, (byte) targetComponent);
        b.put(32, (byte) confirmation);
        return new MavLinkPacket(255, 190, MSG_ID, b.array());
    }
}
