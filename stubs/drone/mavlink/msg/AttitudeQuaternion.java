// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

/** ATTITUDE_QUATERNION (id 31, len 32). */
public class AttitudeQuaternion {
    public float q1; // @4
    public float q2; // @8
    public float q3; // @12
    public float q4; // @16

    public AttitudeQuaternion(MavLinkPacket p) {
        q1 = p.getFloat(4);
        q2 = p.getFloat(8);
        q3 = p.getFloat(12);
        q4 = p.getFloat(16);
    }
}
