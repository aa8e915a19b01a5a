// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink.msg;

/** ATTITUDE (id 30, len 28). The app only holds a field of this type; nothing is decoded. */
public class Attitude {
}
