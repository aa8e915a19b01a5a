// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

/** PARAM_REQUEST_LIST (id 21, len 2). */
public class ParamRequestList {
    public static final int MSG_ID = 21;

    public short targetSystem;    // @0 u8
    public short targetComponent; // @1 u8

    public ParamRequestList() {
    }

    /** Packs as the ground station: sysid 255, compid 190. */
    public MavLinkPacket pack() {
        byte[] b = {(byte) targetSystem, (byte) targetComponent};
        return new MavLinkPacket(255, 190, MSG_ID, b);
    }
}
