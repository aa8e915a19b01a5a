// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

import drone.mavlink.MavLinkPacket;

/** BATTERY_STATUS (id 147, len 36). */
public class BatteryStatus {
    public short temperature;            // @8 i16, cdegC
    public int[] voltages = new int[10]; // @10 u16[10], mV
    public short current;                // @30 i16 current_battery, 10 mA

    public BatteryStatus(MavLinkPacket p) {
        temperature = p.getI16(8);
        for (int i = 0; i < voltages.length; i++) {
            voltages[i] = p.getU16(10 + 2 * i);
        }
        current = p.getI16(30);
    }
}
