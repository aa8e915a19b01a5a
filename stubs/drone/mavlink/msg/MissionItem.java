// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

/** MISSION_ITEM (id 39, len 37). */
public class MissionItem {
    public float x; // @16 latitude
    public float y; // @20 longitude
    public float z; // @24
    public int seq; // @28 u16

    public MissionItem(MavLinkPacket p) {
        x = p.getFloat(16);
        y = p.getFloat(20);
        z = p.getFloat(24);
        seq = p.getU16(28);
    }
}
