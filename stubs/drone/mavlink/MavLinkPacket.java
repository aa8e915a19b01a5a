// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink;

/** One MAVLink v1 frame: header fields, payload, and the little-endian readers the messages use. */
public class MavLinkPacket {
    public static final int STX = 0xFE;

    public int len;
    public int seq;
    public int sysid;
    public int compid;
    public int msgId;
    public byte[] payload = new byte[0];

    public MavLinkPacket(int sysid, int compid, int msgId, byte[] payload) {
        this.sysid = sysid;
        this.compid = compid;
        this.msgId = msgId;
        this.payload = payload;
        this.len = payload.length;
    }

    /** 0xFE, len, seq, sysid, compid, msgid, payload, crc lo, crc hi. */
    public byte[] encodePacket() {
        len = payload.length;
        byte[] out = new byte[len + 8];
        out[0] = (byte) STX;
        out[1] = (byte) len;
        out[2] = (byte) seq;
        out[3] = (byte) sysid;
        out[4] = (byte) compid;
        out[5] = (byte) msgId;
        System.arraycopy(payload, 0, out, 6, len);
        int crc = crc(out, 1, 5 + len, crcExtra(msgId));
        out[6 + len] = (byte) crc;
        out[7 + len] = (byte) (crc >> 8);
        return out;
    }

    /** X.25 CRC (init 0xFFFF) over buf[from..from+count), then the message's CRC_EXTRA byte. */
    static int crc(byte[] buf, int from, int count, int extra) {
        int crc = 0xFFFF;
        for (int i = from; i < from + count; i++) {
            crc = crcAccumulate(buf[i] & 0xFF, crc);
        }
        return crcAccumulate(extra & 0xFF, crc);
    }

    static int crcAccumulate(int b, int crc) {
        int tmp = (b ^ crc) & 0xFF;
        tmp = (tmp ^ (tmp << 4)) & 0xFF;
        return ((crc >> 8) ^ (tmp << 8) ^ (tmp << 3) ^ (tmp >> 4)) & 0xFFFF;
    }

    /** CRC_EXTRA of the common.xml messages this codec knows, or -1 for any other id. */
    public static int crcExtra(int msgId) {
        switch (msgId) {
            case 0: return 50;    // HEARTBEAT
            case 2: return 137;   // SYSTEM_TIME
            case 11: return 89;   // SET_MODE
            case 21: return 159;  // PARAM_REQUEST_LIST
            case 30: return 39;   // ATTITUDE
            case 31: return 246;  // ATTITUDE_QUATERNION
            case 33: return 104;  // GLOBAL_POSITION_INT
            case 39: return 254;  // MISSION_ITEM
            case 44: return 221;  // MISSION_COUNT
            case 46: return 11;   // MISSION_ITEM_REACHED
            case 47: return 153;  // MISSION_ACK
            case 65: return 118;  // RC_CHANNELS
            case 76: return 152;  // COMMAND_LONG
            case 77: return 143;  // COMMAND_ACK
            case 101: return 102; // GLOBAL_VISION_POSITION_ESTIMATE
            case 111: return 34;  // TIMESYNC
            case 147: return 154; // BATTERY_STATUS
            default: return -1;
        }
    }

    // Little-endian readers. Bytes past the end of a short payload read as zero.

    public int getU8(int off) {
        return off < payload.length ? payload[off] & 0xFF : 0;
    }

    public int getU16(int off) {
        return getU8(off) | getU8(off + 1) << 8;
    }

    public short getI16(int off) {
        return (short) getU16(off);
    }

    public int getI32(int off) {
        return getU16(off) | getU16(off + 2) << 16;
    }

    public long getU32(int off) {
        return getI32(off) & 0xFFFFFFFFL;
    }

    public long getI64(int off) {
        return getU32(off) | (long) getI32(off + 4) << 32;
    }

    public float getFloat(int off) {
        return Float.intBitsToFloat(getI32(off));
    }

    @Override
    public String toString() {
        return "MavLinkPacket{msgId=" + msgId + ", len=" + len + ", seq=" + seq
                + ", sysid=" + sysid + ", compid=" + compid + "}";
    }
}
