// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

/** GLOBAL_POSITION_INT (id 33, len 28); hdg carries satellites | fix << 12. */
public class GpiInfo {
    public long time;        // @0 u32 time_boot_ms
    public int lat;          // @4 i32, deg * 1e7
    public int lon;          // @8 i32, deg * 1e7
    public int relativeAlt;  // @16 i32, mm
    public short vx;         // @20 i16, cm/s
    public short vy;         // @22 i16
    public short vz;         // @24 i16
    public int status;       // @26 u16 hdg

    public GpiInfo(MavLinkPacket p) {
        time = p.getU32(0);
        lat = p.getI32(4);
        lon = p.getI32(8);
        relativeAlt = p.getI32(16);
        vx = p.getI16(20);
        vy = p.getI16(22);
        vz = p.getI16(24);
        status = p.getU16(26);
    }
}
