/*
 * Builds one protocol header from a character and its sequence index, then renders it as six
 * hex-formatted bytes. The constructor accepts only an index up to 127 and a character in 0..255.
 * It feeds that byte and the index to Crc8, and stores the two entries ViewUtils.toNibbles returns
 * for the character and for the checksum. toString requires every stored part to be in 0..15,
 * packs each checksum part with the matching character part into one byte, and emits 0, first, 1,
 * index, 0, second.
 */
package app.esptouch.protocol;

import app.checksum.Crc8;
import util.ViewUtils;

public final class PacketHeader
{
    public final byte charLow;
    public final byte charHigh;
    public final byte checksumLow;
    public final byte checksumHigh;
    public final byte index;

    public PacketHeader(char item, int index)
    {
        if(index > 127)
        {
            throw new RuntimeException("index > INDEX_MAX");
        }
        else
        {
            byte[] itemBytes = ViewUtils.toNibbles(item);

            this.charLow = itemBytes[0];
            this.charHigh = itemBytes[1];

            Crc8 crc8 = new Crc8();

            // Only values 0..255 pass, because the cast below keeps just the low 8 bits and a
            // wider character would be checksummed as a different byte.
            if(item > Byte.MAX_VALUE + 128)
            {
                throw new RuntimeException("Out of Boundary");
            }
            else
            {
                crc8.update((byte)item);
                crc8.update(index);

                // The CRC value is cast to char so it goes through the same toNibbles split as the
                // character.
                byte[] crc8Bytes = ViewUtils.toNibbles((char) crc8.getValue());

                this.checksumLow = crc8Bytes[0];
                this.checksumHigh = crc8Bytes[1];
                this.index = (byte)index;
            }
        }
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();

        // Each part becomes a 4-bit half of a byte, hence the 0..15 range; e.g. checksumLow 0xA
        // and charLow 0x3 give firstByte 0xA3.
        if(checksumLow >= 0 && checksumLow <= 15)
        {
            if(charLow >= 0 && charLow <= 15)
            {
                byte firstByte = (byte)(checksumLow << 4 | charLow);

                if(checksumHigh >= 0 && checksumHigh <= 15)
                {
                    if(charHigh >= 0 && charHigh <= 15)
                    {
                        byte secondByte = (byte)(checksumHigh << 4 | charHigh);

                        // Fixed six-byte layout: zero, the low combined byte, one, the index,
                        // zero, the high combined byte.
                        byte[] bytes = new byte[]{0, firstByte, 1, index, 0, secondByte};

                        for(int i = 0; i < bytes.length; ++i)
                        {
                            // Masking with 255 keeps a negative byte such as 0xA3 (-93) from
                            // printing as ffffffa3; a single hex digit gets a leading 0, so 5
                            // prints 0x05, and every entry ends with a space.
                            String hex = Integer.toHexString(bytes[i] & 255);

                            stringBuilder.append("0x");

                            if(hex.length() == 1)
                            {
                                stringBuilder.append("0");
                            }

                            stringBuilder.append(hex);
                            stringBuilder.append(" ");
                        }

                        return stringBuilder.toString();
                    }
                    else
                    {
                        throw new RuntimeException("Out of Boundary");
                    }
                }
                else
                {
                    throw new RuntimeException("Out of Boundary");
                }
            }
            else
            {
                throw new RuntimeException("Out of Boundary");
            }
        }
        else
        {
            throw new RuntimeException("Out of Boundary");
        }
    }
}
