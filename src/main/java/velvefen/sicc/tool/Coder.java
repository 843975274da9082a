/*
 * Static helpers that pack and unpack values at a given offset of a byte array. Integers are
 * little-endian, longs are big-endian, and some helpers reverse each 4-byte word. It also joins
 * and splits UnitedDataInterface items, each at its own position in one buffer. No helper checks
 * bounds apart from the two word-array checks in encodeArray and decodeArray, so callers must size
 * buffers.
 */
package velvefen.sicc.tool;

import velvefen.sicc.communication.united.UnitedDataInterface;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

public class Coder {

    //Encode into array
    protected static void encodeInt(byte[] array, int pos, int value, int lenInB) {
        // Writes the least significant byte first and drops bytes beyond lenInB, e.g. 0x1234 with
        // length 2 gives 0x34, 0x12.
        for (int i = 0; i < lenInB; ++i) {
            array[pos + i] = (byte) (value >> (i * 8));
        }
    }

    public static void encodeInt2B(byte[] array, int pos, int value) {
        encodeInt(array, pos, value, 2);
    }

    public static void encodeInt4B(byte[] array, int pos, int value) {
        encodeInt(array, pos, value, 4);
    }

    public static int decodeInt2B(byte[] array, int pos) {
        // Masking with 0xff keeps the result unsigned, in the range 0 to 65535.
        int ret = (array[pos + 1] & 0xff) << 8;
        ret |= (array[pos] & 0xff);
        return ret;
    }

    public static int decodeInt4B(byte[] array, int pos) {
        // The high half comes from pos+2. Shifting left by 16 can set the sign bit, so large
        // values come back negative.
        int ret = decodeInt2B(array, pos + 2) << 16;
        ret |= decodeInt2B(array, pos);
        return ret;
    }

    //Reverse
    public static byte[] decodeInt4BArray(byte[] arrIn, int pos) {
        byte[] ret = new byte[4];
        for (int i = 0; i < 4; ++i) {
            // Reverses the byte order of a single 4-byte word, e.g. bytes 1,2,3,4 give 4,3,2,1.
            ret[i] = arrIn[pos + 3 - i];
        }
        return ret;
    }

    public static void encodeInt4BArray(byte[] arrOut, int pos, byte[] dataIn) {
        for (int i = 0; i < 4; ++i) {
            arrOut[pos + i] = dataIn[3 - i];
        }
    }

    public static void encodeLong(byte[] arrOut, int pos, long val) {
        for (int i = 0; i < 8; ++i) {
            // Big-endian, unlike encodeInt: the most significant byte goes to pos.
            arrOut[pos + 7 - i] = (byte) ((val >> (8 * i)) & 0xff);
        }
    }

    public static long decodeLong(byte[] arrIn, int pos) {
        long val = 0;
        for (int i = 0; i < 8; ++i) {
            val <<= 8;
            // Masking after the widening cast stops sign extension from filling the upper bits.
            val |= ((long) arrIn[pos + i] & 0xff);
        }
        return val;
    }

    //Encode string into byte array
    public static void encodeString(byte[] arrOut, int pos, String str) {
        // Writes the UTF-8 bytes only, with no length or terminator. Bytes after the string in
        // arrOut are left unchanged.
        byte[] in = str.getBytes(StandardCharsets.UTF_8);
        int size = in.length;

        for (int i = 0; i < size; ++i) {
            arrOut[pos + i] = in[i];
        }
    }

    //Decode string from byte array
    public static String decodeString(byte[] arrIn, int pos, int len) {
        byte[] enc = Arrays.copyOfRange(arrIn, pos, pos + len);
        String ret = new String(enc, StandardCharsets.UTF_8);
        // Cuts at the first NUL. A field that holds none is text over its whole length.
        int end = ret.indexOf('\0');
        if (end >= 0)
            ret = ret.substring(0, end);
        return ret;
    }

    //Reverse byte order of each 4-byte word
    public static void encodeArray(byte[] arrOut, int pos, byte[] dataIn) {
        // Returns silently, writing nothing, when dataIn is not whole words or does not fit after
        // pos.
        if (dataIn.length % 4 != 0)
            return;
        if (dataIn.length > arrOut.length - pos)
            return;

        int i = 0;
        while (i < dataIn.length) {
            arrOut[pos + i] = dataIn[i + 3];
            arrOut[pos + i + 1] = dataIn[i + 2];
            arrOut[pos + i + 2] = dataIn[i + 1];
            arrOut[pos + i + 3] = dataIn[i];
            i += 4;
        }
    }

    //Reverse byte order of each 4-byte word
    public static byte[] decodeArray(byte[] arrIn, int pos, int len) {
        // Returns null for a length that is not a multiple of 4. The range itself is not checked.
        if (len % 4 != 0) {
            return null;
        }

        byte[] ret = new byte[len];
        int i = 0;
        while (i < len) {
            ret[i] = arrIn[i + pos + 3];
            ret[i + 1] = arrIn[i + pos + 2];
            ret[i + 2] = arrIn[i + pos + 1];
            ret[i + 3] = arrIn[i + pos];
            i += 4;
        }
        return ret;
    }

    //Encode ip address in string format
    public static void encodeIpAsString(byte[] arrOut, int pos, String ipAdrp) {
        String strArr[] = ipAdrp.split("\\.");
        for (int i = 0; i < 4; ++i) {
            Coder.encodeInt(arrOut, pos + i, Integer.parseInt(strArr[i]), 1);
        }
    }

    //Decode ip address from string format
    public static String decodeIpAsString(byte[] arrIn, int pos) {
        String ipAdr = "";
        //Byte by byte, giving x.y.z.t
        ipAdr = (arrIn[pos] & 0xff) + "." + (arrIn[pos + 1] & 0xff) + "." + (arrIn[pos + 2] & 0xff) + "." + (arrIn[pos + 3] & 0xff);
        return ipAdr;
    }

    public static byte[] encodeUDI(ArrayList<UnitedDataInterface> list) throws Exception {
        // The buffer size is the sum of item lengths, so item positions must tile it from 0 with
        // no gaps.
        int size = 0;
        for (UnitedDataInterface l : list) {
            size += l.length();
        }

        byte[] ret = new byte[size];
        for (UnitedDataInterface l : list) {
            byte[] arr = l.encode();
            System.arraycopy(arr, 0, ret, l.position(), l.length());
        }
        return ret;
    }

    public static boolean decodeUDI(ArrayList<UnitedDataInterface> list, byte[] arr, int pos) throws Exception {
        boolean err = false;
        for (UnitedDataInterface l : list) {
            // Each item reads at its own position past pos. The result is true if any item's
            // decode returned true.
            err |= l.decode(arr, pos + l.position());
        }
        return err;
    }

    public static byte[] encodeTimestamp() {
        java.sql.Timestamp t = new java.sql.Timestamp(System.currentTimeMillis());
        // Seconds since the epoch, cast to int and written little-endian into 4 bytes.
        int intServerSecs = (int) (t.getTime() / 1000);
        byte[] b = new byte[4];
        Coder.encodeInt4B(b, 0, intServerSecs);
        return b;
    }
}
