/*
 * Formats a byte array as lowercase hexadecimal, two digits per byte.
 */
package com.syretix.mirror.util;

public class HexUtils {

    /**
     * Description: 用法描述-字节数组转为16进制字符串
     */
    public static String toHexString(byte[] bytes) {
        if (null != bytes) {
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            for (int i = 0; i < bytes.length; i++) {
                // Integer.toHexString gives one digit below 0x10, so a leading zero is added: 0x0A
                // becomes "0a", 0xFF stays "ff".
                if ((bytes[i] & 0xff) < 0x10)
                    builder.append("0");
                builder.append(Integer.toHexString(bytes[i] & 0xff));
            }
            return builder.toString();
        } else {
            // A null array is logged and returns null.
            Logger.info("SdkUtils", "null == bytes");
            return null;
        }
    }
}
