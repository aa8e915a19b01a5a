// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

/** MISSION_COUNT (id 44, len 4). */
public class MissionCount {
    public int count; // @0 u16

    public MissionCount(MavLinkPacket p) {
        count = p.getU16(0);
    }
}
