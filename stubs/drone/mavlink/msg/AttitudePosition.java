// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

/** GLOBAL_VISION_POSITION_ESTIMATE (id 101, len 32). */
public class AttitudePosition {
    public float x;        // @8
    public float y;        // @12
    public float altitude; // @16 z
    public float roll;     // @20 rad
    public float pitch;    // @24 rad
    public float yaw;      // @28 rad

    public AttitudePosition(MavLinkPacket p) {
        x = p.getFloat(8);
        y = p.getFloat(12);
        altitude = p.getFloat(16);
        roll = p.getFloat(20);
        pitch = p.getFloat(24);
        yaw = p.getFloat(28);
    }
}
