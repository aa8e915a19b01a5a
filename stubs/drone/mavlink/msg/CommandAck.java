// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

/** COMMAND_ACK (id 77, len 3). */
public class CommandAck {
    public int command;  // @0 u16
    public short result; // @2 u8

    public CommandAck(MavLinkPacket p) {
        command = p.getU16(0);
        result = (short) p.getU8(2);
    }
}
