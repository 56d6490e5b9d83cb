/*
 * Computes the MD5 of a file by streaming it in 8 KB chunks, so a large file is never held whole
 * in memory.
 */
package com.wx45.app.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 文件校验
 */
public class SHAUtil {
    //文件的 MD5（十六进制小写）
    public static String getMD5Checksum(String filePath) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(filePath);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md5.digest()) {
            // Masking with 0xff and formatting with %02x give two hex digits per byte, so -1
            // becomes "ff", for 32 characters in all.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
