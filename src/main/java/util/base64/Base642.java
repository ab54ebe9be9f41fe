/*
 * Implements standard Base64 on ASCII byte values, using two lookup tables built once in the
 * static block. decode filters its input, strips trailing padding and turns each group of four
 * characters into up to three bytes. encode packs three bytes into four characters, pads the tail
 * with '=' and can insert CRLF breaks.
 */
package util.base64;

import java.util.Objects;

public final class Base642 {

    public static byte[] encodeTable;
    /**
     * Indexed by ASCII code, with -1 for bytes outside the alphabet. The 255 slots cover every
     * non-negative byte, so decode rejects negative bytes before any lookup.
     */
    public static byte[] decodeTable = new byte[255];

    static {
        for(int i = 0; i < 255; i++) {
            decodeTable[i] = (byte)-1;
        }

        // A–Z take 0–25, a–z 26–51 and 0–9 52–61; then 43 ('+') and 47 ('/') take 62 and 63.
        for(int i = 90; i >= 65; i--) {
            decodeTable[i] = (byte)(i - 65);
        }

        for(int i = 122; i >= 97; i--) {
            decodeTable[i] = (byte)(i - 97 + 26);
        }

        for(int i = 57; i >= 48; i--) {
            decodeTable[i] = (byte)(i - 48 + 26 + 26);
        }

        decodeTable[43] = 62;
        decodeTable[47] = 63;
        encodeTable = new byte[64];

        byte i;
        for(i = 0; i <= 25; i++) {
            encodeTable[i] = (byte)(65 + i);
        }

        i = 26;

        int j=0;
        for(; i <= 51; j++) {
            encodeTable[i] = (byte)(97 + j);
            i++;
        }

        i = 52; j=0;
        for(; i <= 61; j++) {
            encodeTable[i] = (byte)(48 + j);
            i++;
        }

        encodeTable[62] = 43;
        encodeTable[63] = 47;
    }

    public static byte[] crlf = "\r\n".getBytes();

    /** Decodes Base64, skipping characters outside the alphabet. */
    public static byte[] decode(String encoded) {
        Objects.requireNonNull(encoded);

        byte[] bytes = encoded.getBytes();
        byte[] buffer = new byte[bytes.length];

        int k=0;
        for(int i=0;i<bytes.length;i++) {
            // Keeps '=' (61) and alphabet bytes. Whitespace, including encode's CRLF breaks, and
            // any byte outside ASCII are dropped.
            if(bytes[i] != 61 && ( bytes[i] < 0 || decodeTable[bytes[i]] == -1)) {
                continue;
            }
            buffer[k++] = bytes[i];
        }

        bytes = new byte[k];
        System.arraycopy(buffer, 0, bytes, 0, bytes.length);

        if(bytes.length == 0) {
            return new byte[0];
        }

        // group count is taken before the trailing padding is stripped
        int groups = bytes.length / 4;
        int length = bytes.length;
        // Trailing '=' are trimmed from the length only; input made of nothing but '=' decodes to
        // an empty array.
        while(true) {
            if(bytes[length-1] == 61) {
                length--;
                if(length == 0) {
                    return new byte[0];
                }
                continue;
            }
            break;
        }

        // Unpadded length, capped at the full groups, minus one per group gives the output size:
        // "QUJD" gives 3 bytes, "QUI=" 2, "QQ==" 1. Characters past the last full group of 4 are
        // not decoded.
        buffer = new byte[Math.min(length, groups * 4) - groups];

        int i;
        int l=0;
        for(i=0;i<groups;i++) {
            byte b0 = bytes[l];
            byte b1 = bytes[l + 1];
            byte b2 = bytes[l + 2];
            byte b3 = bytes[l + 3];

            byte l0 = decodeTable[b0];
            byte l1 = decodeTable[b1];
            byte l2 = decodeTable[b2];
            byte l3 = decodeTable[b3];

            // An '=' in the third slot leaves one byte and in the fourth slot two. For "QQ==", l0
            // = l1 = 16, so the byte is 16 << 2 | 16 >> 4 = 65.
            if(b2 == 61 || b3 == 61) {
                if(b2 == 61) {
                    buffer[i * 3] = (byte)(l0 << 2 | l1 >> 4);
                }else if (b3 == 61) {
                    l2 = decodeTable[b2];

                    buffer[i * 3] = (byte)(l0 << 2 | l1 >> 4);
                    buffer[i * 3 + 1] = (byte)((l1 & 15) << 4 | l2 >> 2 & 15);
                }
            } else {
                l2 = decodeTable[b2];
                l3 = decodeTable[b3];

                buffer[i * 3] = (byte)(l0 << 2 | l1 >> 4);
                buffer[i * 3 + 1] = (byte)((l1 & 15) << 4 | l2 >> 2 & 15);
                // After << 6 only the low two bits of l2 survive the byte cast, and they join the
                // six bits of l3.
                buffer[i * 3 + 2] = (byte)(l2 << 6 | l3);
            }

            l += 4;
        }

        return buffer;
    }

    /** Encodes to Base64; with chunk set, a CRLF follows every 64 characters. */
    public  static byte[] encode(byte[] toEncode, boolean chunk) {
        // The output takes four characters per started group of three bytes. For 4 input bytes: 32
        // bits, one full group, remainder 8, so 8 characters. Empty input gives an empty array.
        int bitcount  = toEncode.length*8;
        int remainder = bitcount % 24;
        int groups = bitcount / 24;
        int length = (remainder != 0 ? groups + 1 : groups) << 2;
        int newline = 0;
        int lines = 0;
        int chunkIndex = 0;
        int chunks = 0;
        int nextBreak = 64;
        // Reserves one CRLF per started 64-character line: 50 bytes make 68 characters, so 2 lines
        // and 72 bytes in all.
        if (chunk) {
            if (crlf.length == 0) {
                lines = 0;
            } else {
                lines = (int) Math.ceil((float) length / 64.0F);
            }
            newline = lines * crlf.length;
            length += newline;
        }

        byte[] buffer = new byte[length];
        for(int i=0;i<groups;i++) {
            byte b0 = toEncode[i * 3];
            byte b1 = toEncode[i * 3 + 1];
            byte b2 = toEncode[i * 3 + 2];
            byte l0 = (byte)(b1 & 0x0f);
            byte l1 = (byte)(b0 & 0x03);
            // A negative byte sign-extends, so the XOR clears the copied high bits: -1 >> 2 stays
            // -1, and ^ 0xc0 leaves 63 after the cast. l3 and l4 do the same for their shifts.
            byte l2 = (byte)((b0 & 0xff80) != 0 ?  (b0 >> 2) ^ 0xc0 : b0 >> 2);
            byte l3 = (byte)((b1 & 0xff80) != 0 ? (b1 >> 4) ^ 0xf0 : b1 >> 4);
            byte l4 = (byte)((b2 & 0xff80) != 0 ? (b2 >> 6) ^ 0xfc : b2 >> 6);
            buffer[chunks++] = encodeTable[l2];
            buffer[chunks++] = encodeTable[l3 | l1 << 4];
            buffer[chunks++] = encodeTable[l4 | l0 << 2];
            buffer[chunks++] = encodeTable[b2 & 0x3f];

            // nextBreak counts the CRLFs already written, so the second break falls at 2 * 64 + 2
            // = 130.
            if (chunk && chunks == nextBreak) {
                System.arraycopy(crlf, 0, buffer, chunks, crlf.length);
                chunkIndex++;
                nextBreak = (chunkIndex + 1) * 64 + crlf.length * chunkIndex;
                chunks += crlf.length;
            }
        }

        int offset = groups * 3;
        // One leftover byte gives two characters and "==", and two leftover bytes give three
        // characters and "=".
        if(remainder == 8) {
            byte b0 = toEncode[offset];
            byte l0 = (byte)(b0 & 3);
            byte l1 = (byte)((b0 & -128) != 0 ? (b0 >> 2) ^ 192 : b0 >> 2);
            buffer[chunks++] = encodeTable[l1];
            buffer[chunks++] = encodeTable[l0 << 4];
            buffer[chunks++] = 61;
            buffer[chunks++] = 61;
        } else if(remainder == 16) {
            byte b0 = toEncode[offset];
            byte b1 = toEncode[offset + 1];
            byte l0 = (byte)(b1 & 15);
            byte l1 = (byte)(b0 & 3);
            byte l2 = (byte)((b0 & -128) != 0 ? (b0 >> 2) ^ 192 : b0 >> 2);
            byte l3 = (byte)((b1 & -128) != 0 ? (b1 >> 4) ^ 240 : b1 >> 4);
            buffer[chunks++] = encodeTable[l2];
            buffer[chunks++] = encodeTable[l3 | l1 << 4];
            buffer[chunks++] = encodeTable[l0 << 2];
            buffer[chunks++] = 61;
        }

        // When the loop wrote fewer breaks than were reserved, the last CRLF goes at the very end;
        // for 50 bytes it fills positions 70 and 71.
        if (chunk && chunkIndex < lines) {
            System.arraycopy(crlf, 0, buffer, buffer.length-crlf.length, crlf.length);
        }
        return buffer;
    }
}
