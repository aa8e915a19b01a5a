// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

/** MISSION_ITEM_REACHED (id 46, len 2). */
public class MissionItemReached {
    public int seq; // @0 u16

    public MissionItemReached(MavLinkPacket p) {
        seq = p.getU16(0);
    }
}
