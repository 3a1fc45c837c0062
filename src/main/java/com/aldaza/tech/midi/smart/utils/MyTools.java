package com.aldaza.tech.midi.smart.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Static helpers for byte packing, MAC and IP strings, number formatting and calendar comparison.
 * The multi-byte helpers put the low byte first, except short2Byte and bytes2Short, which put the
 * high byte first.
 */
public class MyTools {

    /**
     * Judgment two arrays are equal.
     * 
     * @param array1
     *            First array.
     * @param array2
     *            Second array.
     * @param len
     *            The need to determine the length of an array.
     * @return The front of the len one in the same for true.
     */
    public static boolean arraysEqual(byte[] array1, byte[] array2, int len) {
        // Either array being null gives false. Both arrays need at least len items or the loop
        // throws ArrayIndexOutOfBoundsException. A len of zero or less gives true.
        boolean result = false;
        if (array1 == null || array2 == null) {

        } else {
            result = true;
            for (int i = 0; i < len; i++) {
                if (array1[i] != array2[i]) {
                    result = false;
                    break;
                }

            }
        }
        return result;
    }

    /**
     * Intercept some arrays.
     * 
     * @param data
     *            Source data array.
     * @param start
     *            Interception position.
     * @param end
     *            End position.
     * @return interception array.
     */
    public static byte[] getPartData(byte[] data, int start, int end) {
        // Both ends are inclusive, so start 2 and end 5 give 4 bytes. Positions past the end of
        // data stay zero instead of throwing. An end below start - 1 gives a negative size and
        // throws NegativeArraySizeException.
        byte[] result = new byte[end - start + 1];
        for (int i = 0; i < result.length; i++) {
            if (i + start > data.length - 1) {
                break;
            }
            result[i] = data[i + start];
        }
        return result;
    }

    public static String getFloat_0(float dis) {
        // Rounds to a whole number. DecimalFormat rounds half-even by default, so 2.5 gives "2"
        // and 3.5 gives "4".
        DecimalFormat num = new DecimalFormat("##0");
        return num.format(dis);
    }

    public static String getFloat_2(float dis) {
        // Always two decimals, so 3.1 gives "3.10". The decimal separator follows the default
        // locale.
        DecimalFormat num = new DecimalFormat("##0.00");
        return num.format(dis);
    }

    private static String byteToHex(byte b) {
        StringBuffer hexStr = new StringBuffer();
        // Maps -128..-1 onto 128..255 so the byte prints as two hex digits instead of a
        // sign-extended int. (byte) -1 gives "ff".
        int ch = (int) (b >= 0 ? b : b + 256);
        String s = Integer.toHexString(ch & 0xFF);
        // Pads single digits, so 10 gives "0a".
        if (s.length() < 2) {
            hexStr.append("0");
        }
        hexStr.append(s);
        return hexStr.toString();
    }

    /**
     * Converting the format of the Mac address through a ":" split string about a Mac memory the six bytes of
     * data string.
     * 
     * @param mMacStr
     *            Settings with a ":" split string format Mac address.
     * @return Returns a set of 6 bytes of data arrays of storage mac address.
     */
    public static byte[] strMacToByte(String mMacStr) {
        // Each field is parsed as hex. More than six fields throws ArrayIndexOutOfBoundsException,
        // fewer leave the trailing bytes zero, and a non-hex field throws NumberFormatException.
        String[] strs = mMacStr.split(":");
        byte[] mMac = new byte[6];
        if (strs == null) {
            mMac = null;
        } else {
            for (int i = 0; i < strs.length; i++) {
                mMac[i] = (byte) Integer.parseInt(strs[i].toString(), 16);
            }
        }
        return mMac;
    }

    /**
     * Converting Mac address of the byte array format to a ":" split string format.
     * 
     * @param mMac
     *            Byte array storage data of the Mac address.
     * @return The format of the Mac address through a ":" split string.
     */
    public static String byteMacToString(byte[] mMac) {
        StringBuffer sb = new StringBuffer();
        // Reads exactly the first six bytes, so a shorter array throws. The output is lowercase,
        // e.g. 0x0A prints as "0a".
        for (int i = 0; i < 6; i++) {
            sb.append(byteToHex(mMac[i]));
            if (i < 5) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

    /**
     * Compares date fields down to the minute and ignores seconds and milliseconds. Each
     * calendar's own fields are read, with no time zone conversion.
     */
    public static boolean equalTwoCalendarMinute(Calendar curC, Calendar newC) {
        if (curC.get(Calendar.YEAR) != newC.get(Calendar.YEAR)) return false;
        if (curC.get(Calendar.MONTH) != newC.get(Calendar.MONTH)) return false;
        if (curC.get(Calendar.DAY_OF_MONTH) != newC.get(Calendar.DAY_OF_MONTH)) return false;
        if (curC.get(Calendar.HOUR_OF_DAY) != newC.get(Calendar.HOUR_OF_DAY)) return false;
        if (curC.get(Calendar.MINUTE) != newC.get(Calendar.MINUTE)) return false;
        return true;
    }

    public static boolean ipAddressIsLegal(String ip) {
        boolean result = false;
        String validStr = ".0123456789";
        StringBuffer sb = new StringBuffer();
        if (ip != null) {
            // Keeps only digits and dots. If anything was dropped, the length check below fails,
            // so any other character makes the address illegal.
            for (int i = 0; i < ip.length(); i++) {
                if (validStr.indexOf(ip.charAt(i)) >= 0) {
                    sb.append(ip.charAt(i));
                }
            }
            if (sb.toString().length() >= ip.length()) {
                // Needs exactly four dot-separated parts, each in 0..255. An empty part fails
                // parseInt and lands in the catch.
                String arrIp[] = sb.toString().split("\\.", -1);
                if (arrIp.length == 4) {
                    result = true;
                    try {
                        for (int i = 0; i < arrIp.length; i++) {
                            if (Integer.parseInt(arrIp[i]) > 255 || Integer.parseInt(arrIp[i]) < 0) {
                                result = false;
                                break;
                            }
                        }
                    } catch (NumberFormatException e) {
                        // Empty or oversized segment
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Four bytes into a float.
     * 
     * @param b
     *            Four byte array.
     * @return A float value.
     */
    public static float getFloat(byte[] b) {
        float result;
        // Null or short input gives 0 instead of throwing. Only the first four bytes are read.
        if (b == null || b.length < 4) {
            result = 0;
        } else {
            int accum = 0;
            for (int shifBy = 0; shifBy < 4; shifBy++) {
                // b[0] is the lowest byte. For example, {0x00, 0x00, 0x80, 0x3F} gives bits
                // 0x3F800000, which is 1.0f.
                accum |= (b[shifBy] & 0xff) << shifBy * 8;
            }
            result = Float.intBitsToFloat(accum);
        }
        return result;
    }

    /**
     * Two into byte array.
     * 
     * @param val
     *            Int value.
     * @return byte[2].
     */
    public static byte[] getByte2(int val) {
        // Keeps only the low 16 bits, low byte first. 0x1234 gives {0x34, 0x12}.
        byte[] lowHigh = new byte[2];
        lowHigh[0] = (byte) (val & 0x00ff);
        lowHigh[1] = (byte) ((val & 0xff00) >> 8);
        return lowHigh;
    }

    /**
     * Four into byte array.
     * 
     * @param val
     *            Int value.
     * @return byte[4].
     */
    public static byte[] getByte4(int val) {
        byte[] lowHigh = new byte[4];
        lowHigh[0] = (byte) (val & 0x000000ff);
        lowHigh[1] = (byte) ((val & 0x0000ff00) >> 8);
        lowHigh[2] = (byte) ((val & 0x00ff0000) >> 16);
        // The mask is negative and >> sign-extends, but the byte cast keeps only the low eight
        // bits, which are the top byte of val.
        lowHigh[3] = (byte) ((val & 0xff000000) >> 24);
        return lowHigh;
    }

    /**
     * Low address Two Int type value into byte.
     * 
     * @param low
     *            Low.
     * @param high
     *            High.
     * @return A value.
     */
    public static int getInt2(byte low, byte high) {
        // Negative bytes are lifted by 256 to read them unsigned, so the result is 0..65535. low
        // 0x34 and high 0x12 give 0x1234 = 4660.
        int l = low;
        int h = high;
        if (l < 0) {
            l = l + 256;
        }
        if (h < 0) {
            h = h + 256;
        }
        h *= 256;
        return l + h;
    }

    /**
     * The four byte into int type value.
     * 
     * @param b1.
     * @param b2.
     * @param b3.
     * @param b4.
     * @return A value.
     */
    public static int getInt4(byte b1, byte b2, byte b3, byte b4) {
        int i1 = b1;
        int i2 = b2;
        int i3 = b3;
        int i4 = b4;
        if (i1 < 0) {
            i1 += 256;
        }
        if (i2 < 0) {
            i2 += 256;
        }
        if (i3 < 0) {
            i3 += 256;
        }
        if (i4 < 0) {
            i4 += 256;
        }
        // b1 is the lowest byte. The int sum wraps when b4 is 0x80 or above, giving a negative
        // value with the same bit pattern.
        i2 *= 256;
        i3 *= 256 * 256;
        i4 *= 256 * 256 * 256;
        return i1 + i2 + i3 + i4;
    }

    /**
     * The four byte into long type value.
     * 
     * @param b1
     * @param b2
     * @param b3
     * @param b4
     * @return long value.
     */
    public static long getLong(byte b1, byte b2, byte b3, byte b4) {
        long i1 = b1;
        long i2 = b2;
        long i3 = b3;
        long i4 = b4;
        if (i1 < 0) {
            i1 += 256;
        }
        if (i2 < 0) {
            i2 += 256;
        }
        if (i3 < 0) {
            i3 += 256;
        }
        if (i4 < 0) {
            i4 += 256;
        }
        // Here the sum is a long, unlike in getInt4, so the result stays unsigned in
        // 0..4294967295.
        i2 *= 256;
        i3 *= 256 * 256;
        i4 *= 256 * 256 * 256;
        return i1 + i2 + i3 + i4;
    }

    /**
     * Two bytes into short.
     * 
     * @param byte1
     *            byte Small byte.
     * @param byte2
     *            byte Large byte.
     * @return short A value.
     */
    public static short getShort(byte byte1, byte byte2) {
        // byte2 is sign-extended before the shift, but the short cast keeps 16 bits. byte1 0x34
        // and byte2 0x12 give 0x1234. A byte2 of 0x80 or above gives a negative short.
        short res = (short) ((((short) byte2) << 8) | (byte1 & 0xff));
        return res;
    }

    /***
     * Reads a string resource by id.
     */
    public static String getString(Context context, int id) {
        // Throws Resources.NotFoundException for an unknown id.
        String mystr = context.getResources().getString(id);
        return mystr;

    }

    /***
     * Formats a countdown in seconds as hours (rounded up), minutes or seconds.
     * 
     * @param timeSecond
     * @return
     */
    public static String getCutDownTime(long timeSecond) {
        String result;
        // Hours round up, so 3601 gives 2. Minutes truncate, so 119 gives 1. Values below 60,
        // including zero and negatives, are shown as is. Each branch appends a fixed unit suffix.
        if (timeSecond >= 3600) {
            long value = timeSecond / 3600;
            if ((timeSecond % 3600) > 0) {
                value = value + 1;
            }
            result = value + "\u5c0f\u65f6";
        } else if (timeSecond >= 60 && timeSecond < 3600) {
            long value = timeSecond / 60;
            result = value + "\u5206\u949f";
        } else {
            result = timeSecond + "\u79d2";
        }
        return result;
    }

    /**
     * short to byte[]
     * 
     * @param s
     * @return
     */
    public static byte[] short2Byte(short s) {
        byte[] result = new byte[2];

        // Index 0 gets the high byte, so 0x1234 gives {0x12, 0x34}. s is sign-extended before >>>,
        // but & 0xff keeps only the wanted byte.
        for (int i = 0; i < result.length; i++) {

            // The offset number maximum
            int offset = (result.length - 1 - i) * 8;

            // Moving the part we need the offset of the values intercept
            result[i] = (byte) ((s >>> offset) & 0xff);

        }

        return result;
    }

    /**
     * byte[] to short
     * @param b1
     * @param b2
     * @return
     */
    public static short bytes2Short(byte b1, byte b2) {
        // Inverse of short2Byte: b1 is the high byte.
        return (short) (((b1 & 0xff) << 8) | (b2 & 0xff));
    }

}
