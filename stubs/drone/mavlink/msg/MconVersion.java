// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

/** TIMESYNC (id 111, len 16), whose tc1/ts1 carry the controller's version. */
public class MconVersion {
    public long version1; // @0 i64 tc1
    public long version2; // @8 i64 ts1

    public MconVersion(MavLinkPacket p) {
        version1 = p.getI64(0);
        version2 = p.getI64(8);
    }
}
