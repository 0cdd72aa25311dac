package app.checksum;

/**
 * CRC-8 (reflected polynomial 0x8C, initial value 0) over the bytes given to update.
 */
public final class Crc8 {
    public int value;

    public void update(int data) {
        int crc = (value ^ data) & 0xff;
        for (int bit = 0; bit < 8; bit++) {
            crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8c : crc >>> 1;
        }
        value = crc;
    }

    public void update(byte[] data) {
        for (byte b : data) {
            update(b);
        }
    }

    public long getValue() {
        return value;
    }
}
