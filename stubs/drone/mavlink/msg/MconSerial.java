// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

/** SYSTEM_TIME (id 2, len 12), whose time_unix_usec carries the controller's serial number. */
public class MconSerial {
    public long serialNumber; // @0 u64 time_unix_usec

    public MconSerial(MavLinkPacket p) {
        serialNumber = p.getI64(0);
    }
}
