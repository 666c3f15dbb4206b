/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or null if
 * hashing throws.
 */
package com.telrelix.cmgsingledemo;

import java.security.MessageDigest;

public class testmd5 {
	public static final String MD5(String s) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',  
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };  
        try {
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // where that charset differs.
            byte[] btInput = s.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to an int, so the mask keeps the index within 0 to 15.
                // For example, 0xAB gives 'a' from this line and 'b' from the next.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);  
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
  
}
