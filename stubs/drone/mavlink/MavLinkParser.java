// Stand-in for the MAVLink Java library (not served): a small MAVLink v1 codec with the members the app calls.
package drone.mavlink;

/** Byte-at-a-time MAVLink v1 frame parser; the state is kept between calls. */
public class MavLinkParser {
    private static final int IDLE = 0, HEADER = 1, PAYLOAD = 2, CRC_LO = 3, CRC_HI = 4;

    private int state = IDLE;
    private final byte[] frame = new byte[6 + 255 + 2];
    private int pos;
    private int len;

    /**
     * Feeds one byte (0..255). Returns the packet when a frame with a known id and a valid CRC
     * completes, otherwise null. After a bad or unknown frame it waits for the next 0xFE.
     */
    public MavLinkPacket parseChar(int c) {
        c &= 0xFF;
        switch (state) {
            case IDLE:
                if (c == MavLinkPacket.STX) {
                    frame[0] = (byte) c;
                    pos = 1;
                    state = HEADER;
                }
                return null;
            case HEADER:
                frame[pos++] = (byte) c;
                if (pos == 2) {
                    len = c;
                } else if (pos == 6) {
                    state = len > 0 ? PAYLOAD : CRC_LO;
                }
                return null;
            case PAYLOAD:
                frame[pos++] = (byte) c;
                if (pos == 6 + len) {
                    state = CRC_LO;
                }
                return null;
            case CRC_LO:
                frame[pos++] = (byte) c;
                state = CRC_HI;
                return null;
            default: // CRC_HI
                frame[pos++] = (byte) c;
                state = IDLE;
                return finish();
        }
    }

    private MavLinkPacket finish() {
        int msgId = frame[5] & 0xFF;
        int extra = MavLinkPacket.crcExtra(msgId);
        if (extra < 0) {
            return null;
        }
        int crc = MavLinkPacket.crc(frame, 1, 5 + len, extra);
        int got = (frame[6 + len] & 0xFF) | (frame[7 + len] & 0xFF) << 8;
        if (crc != got) {
            return null;
        }
        byte[] payload = new byte[len];
        System.arraycopy(frame, 6, payload, 0, len);
        MavLinkPacket p = new MavLinkPacket(frame[3] & 0xFF, frame[4] & 0xFF, msgId, payload);
        p.seq = frame[2] & 0xFF;
        return p;
    }
}
