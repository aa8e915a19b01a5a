// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

/** MISSION_ACK (id 47, len 3). */
public class MissionAck {
    public short result; // @2 u8 type

    public MissionAck(MavLinkPacket p) {
        result = (short) p.getU8(2);
    }
}
