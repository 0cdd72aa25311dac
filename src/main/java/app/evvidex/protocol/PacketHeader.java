package app.evvidex.protocol;

import app.checksum.Crc8;
import util.ViewUtils;

/**
 * Encodes one character and its position as six bytes, pairing each character nibble with a CRC8
 * nibble.
 */
public final class PacketHeader
{
    public final byte firstLow;
    public final byte secondLow;
    public final byte firstHigh;
    public final byte secondHigh;
    public final byte data;

    /**
     * index must not exceed 127 so that it fits the signed byte stored below.
     */
    public PacketHeader(char item, int index)
    {
        if(index > 127)
        {
            throw new RuntimeException("index > INDEX_MAX");
        }
        else
        {
            byte[] itemBytes = ViewUtils.toNibbles(item);

            this.firstLow = itemBytes[0];
            this.secondLow = itemBytes[1];

            Crc8 crc8 = new Crc8();

            // Only chars up to 255 are accepted, since just the low byte goes into the checksum
            // along with index.
            if(item > Byte.MAX_VALUE + 128)
            {
                throw new RuntimeException("Out of Boundary");
            }
            else
            {
                crc8.update((byte)item);
                crc8.update(index);

                // The CRC value is split the same way as the character, so each checksum half can
                // pair with a character half in toString.
                byte[] crc8Bytes = ViewUtils.toNibbles((char)(int)crc8.getValue());

                this.firstHigh = crc8Bytes[0];
                this.secondHigh = crc8Bytes[1];
                this.data = (byte)index;
            }
        }
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();

        // Every nibble field must be 0..15; any other value throws before anything is printed.
        if(firstHigh >= 0 && firstHigh <= 15)
        {
            if(firstLow >= 0 && firstLow <= 15)
            {
                // The checksum nibble is the high half: firstHigh 0xA with firstLow 0x3 gives
                // 0xA3.
                byte firstByte = (byte)(firstHigh << 4 | firstLow);

                if(secondHigh >= 0 && secondHigh <= 15)
                {
                    if(secondLow >= 0 && secondLow <= 15)
                    {
                        byte secondByte = (byte)(secondHigh << 4 | secondLow);

                        // Fixed layout: 0x00, low pair, 0x01, index, 0x00, high pair.
                        byte[] tempByte = new byte[]{0, firstByte, 1, data, 0, secondByte};

                        for(int i = 0; i < tempByte.length; ++i)
                        {
                            String temp = Integer.toHexString((char)(tempByte[i] & 255));

                            stringBuilder.append("0x");

                            // Pads single digits so every byte prints as two, e.g. 5 becomes 0x05.
                            // The output ends with a trailing space.
                            if(temp.length() == 1)
                            {
                                stringBuilder.append("0");
                            }

                            stringBuilder.append(temp);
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
