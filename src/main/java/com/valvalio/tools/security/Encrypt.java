/*
 * Encrypts and decrypts text with DES in CBC mode, using an all-zero IV and no cipher padding, and
 * carries the ciphertext as Base64. get3DESEncrypt turns the string into UTF-8 bytes and widens
 * spKey into an 8-byte key. encryptDES then zero-pads the bytes to a multiple of 8 and encrypts
 * them, and the result is Base64-encoded with CR and LF stripped. get3DESDecrypt reverses this
 * through deCrypt and trims the decoded text. Both directions read the key from the spKey field,
 * so setSpKey must run first. Errors are printed, and the string methods then return "".
 */
package com.valvalio.tools.security;

import com.valvalio.tools.utils.Debug;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {
    /**
     * Key text shared by get3DESEncrypt and get3DESDecrypt. Its bytes are copied into an 8-byte
     * array, so it must be at most 8 bytes long; a shorter key is followed by zero bytes.
     */
    private String spKey = "";

    /**
     * 使用 DES/CBC 无填充方式加密，长度不是8的倍数时补零
     * 
     * @param src
     *            待加密的值
     * @param enKey
     *            密钥
     * @return 加密结果，出错时返回 null
     */
    public final byte[] encryptDES(byte[] src, byte[] enKey) {
        byte[] encryptedData = null;
        try {
            Key sKey = new SecretKeySpec(enKey, "DES");
            Cipher cp = Cipher.getInstance("DES/CBC/Nopadding");
            // deCrypt builds the same zero IV, and encryption and decryption must use the same IV
            // to give back the original bytes.
            byte[] biv = new byte[8];
            IvParameterSpec iv = new IvParameterSpec(biv);
            cp.init(Cipher.ENCRYPT_MODE, sKey, iv);
            byte[] resMisdn;
            // With no padding the cipher accepts only whole 8-byte blocks, so the length is
            // rounded up. For example, 10 bytes gives (10/8+1)*8 = 16, and the 6 extra bytes stay
            // zero. An empty input stays empty.
            if (src.length % 8 != 0) {
                resMisdn = new byte[(src.length / 8 + 1) * 8];
            } else {
                resMisdn = new byte[src.length];
            }
            System.arraycopy(src, 0, resMisdn, 0, src.length);
            encryptedData = cp.doFinal(resMisdn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }

    /**
     * 调用 encryptDES | BASE64
     * 
     * @param src
     * @return
     */
    public final String get3DESEncrypt(String src) {

        String requestValue = "";
        try {
            byte[] enKey = new byte[8];
            // Copies spKey's default-charset bytes into the key; the positions after them stay
            // zero.
            System.arraycopy(spKey.getBytes(), 0, enKey, 0, spKey.getBytes().length);
            byte[] src2 = src.getBytes("UTF-8");
            byte[] encryptedData = encryptDES(src2, enKey);
            String base64String = getBase64Encode(encryptedData);
            // Base64.DEFAULT wraps long output with line breaks, and filter removes them so the
            // value fits on one line.
            String base64Encrypt = filter(base64String);
            requestValue = base64Encrypt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestValue;

    }

    /**
     * 过滤字符串中的换行符
     * 
     * @param str
     * @return
     */
    private String filter(String str) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            int asc = str.charAt(i);
            // Keeps every character except LF (10) and CR (13).
            if (asc != 10 && asc != 13) {
                sb.append(str.subSequence(i, i + 1));
            }
        }
        String output = new String(sb);
        return output;
    }

    /**
     * 将加密的字节，进行Base64
     * 
     * @param src
     * @return
     */
    private String getBase64Encode(byte[] src) {
        String requestValue = "";
        try {
            byte[] data = android.util.Base64.encode(src, android.util.Base64.DEFAULT);
            requestValue = new String(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestValue;
    }

    /**
     * 动态的进行解密算法
     * 
     * @param debase64
     * @param spKey
     * @return
     */
    public final String deCrypt(byte[] debase64, String spKey) {
        String strDe = "";
        try {
            byte[] enKey = new byte[8];
            System.arraycopy(spKey.getBytes(), 0, enKey, 0, spKey.getBytes().length);
            Key sKey1 = new SecretKeySpec(enKey, "DES");
            Cipher cp = Cipher.getInstance("DES/CBC/Nopadding");
            byte[] biv = new byte[8];
            IvParameterSpec iv = new IvParameterSpec(biv);
            cp.init(Cipher.DECRYPT_MODE, sKey1, iv);
            byte[] ciphertext1 = cp.doFinal(debase64);
            // The plaintext still carries the zero bytes that encryptDES added as padding. trim
            // drops them, along with any whitespace at either end of the original text.
            strDe = new String(ciphertext1).trim();
        } catch (Exception ex) {
            strDe = "";
            ex.printStackTrace();
        }
        return strDe;
    }

    /**
     * 进行解方法
     * 
     * @param src
     * @return
     */
    public final String get3DESDecrypt(String src) {
        String requestValue = "";
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException; it is caught here, and
            // the method returns "".
            byte[] base64DValue = android.util.Base64.decode(src, android.util.Base64.DEFAULT);
            requestValue = deCrypt(base64DValue, spKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestValue;

    }

    public String getSpKey() {
        return spKey;
    }

    public void setSpKey(String spKey) {
        this.spKey = spKey;
    }

    /**
     * Passes text to Debug.log, which writes only while logging is enabled.
     */
    private static void log(String string) {
        Debug.log(string);
    }

    /**
     * 测试类
     * 
     * @param args
     */
    public static void main(String[] args) {
        // Runs one round trip through get3DESEncrypt and get3DESDecrypt with the instance's
        // default key, logging each step.
        Encrypt test = new Encrypt();
        String passwd = "";
        log("要加密的密码:  " + passwd);
        String reValue = test.get3DESEncrypt(passwd).trim().intern();
        log(reValue + "");

        log("解密后的密码原文：" + test.get3DESDecrypt(reValue));

    }

}
