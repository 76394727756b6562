/*
 * Builds, signs and encrypts protocol messages. genHeader signs app id, version, method, timestamp
 * and session id plus a challenge word picked from the session UUID's low bits, using
 * uppercase-hex MD5. encryptMessage picks another challenge from the high bits, turns it into an
 * AES key with getCryptKey, encrypts the body and appends its Base64 after the header padded to
 * 192 characters. decryptMessage picks its challenge from the timestamp instead. Each method
 * catches its own exceptions and returns null or an empty string, so callers must check results;
 * the Jackson helpers convert beans to and from JSON.
 */
package unnamed;

import android.util.Base64;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class CryptoUtils {

	/**
	 * Fixed IV shared by AESEncrypt and AESDecrypt; its default-charset bytes must be exactly 16
	 * long for AES CBC, and both directions must use the same value.
	 */
	private static final String IV = "Happy Holidays  ";
	
	/**
	 * Exactly ten entries, indexed 0..9 by the modulo-10 choices in genHeader, encryptMessage and
	 * decryptMessage.
	 */
	private static final String[] CHALLENGE_WORDS = { "CHALLENGE_0", "CHALLENGE_1", "CHALLENGE_2", "CHALLENGE_3", "CHALLENGE_4",
        "CHALLENGE_5", "CHALLENGE_6", "CHALLENGE_7", "CHALLENGE_8", "CHALLENGE_9" };
	

	public static String genHeader(String sessionId, String timestamp, String method) {
		String header = null;
		try {

			// sessionId must parse as a UUID or fromString throws and null is returned; the low 64
			// bits modulo 10 pick the challenge, so bits whose absolute value is 37 pick index 7.
			int index1 = (int) (Math.abs(UUID.fromString(sessionId).getLeastSignificantBits()) % 10);
			// The signed text is a plain concatenation with no separators, so reordering these
			// parts changes every sign value.
			String msg = "YOUR_APP_ID" + "110" + method + timestamp + sessionId + CryptoUtils.getChallenge(index1);
			String sign = CryptoUtils.signMsg(msg);
			header = String.format(
					"appId=%1$s&version=%2$s&method=%3$s&timestamp=%4$s&uuId=%5$s&sign=%6$s&lang=%7$s", "YOUR_APP_ID", "110",
					method, timestamp, sessionId, sign, "zh-hans");
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
		return header;

	}

	public static String encryptMessage(String sessionId, String timestamp, String header, String body) {

		String cryptedMessage = null;
		// header用空格补齐到192个字符
		try {
			// Uses the high 64 bits, so the encryption key can come from a different challenge
			// than the one genHeader signs with.
			int index2 = (int) (Math.abs(UUID.fromString(sessionId).getMostSignificantBits()) % 10);
			String key = CryptoUtils.getCryptKey(CryptoUtils.getChallenge(index2));
			// The body is encoded as UTF-8 while key.getBytes() uses the default charset; the key
			// is hex digits, so it gives the same 16 bytes either way.
			byte[] cryptedBuffer = CryptoUtils.AESEncrypt(body.getBytes("UTF-8"), key.getBytes());

			// byte到string
			String bodyString = new String(Base64.encode(cryptedBuffer, Base64.DEFAULT));

			// 補齊
			StringBuffer pading192String = new StringBuffer(header);

			// Pads with spaces so the header fills exactly 192 characters before the Base64 body:
			// a 150-character header gets 42 spaces. A longer header gets no padding and is not
			// cut; a null header throws inside the try and null is returned.
			for (int i = 0; i < 192 - header.length(); ++i) {
				pading192String.append(" ");
			}

			// 合併訊息

			cryptedMessage = pading192String + bodyString;

		} catch (Exception e) {
			// On any failure the result is null, never a partial message.
			LogUtils.printThrowable(e);
		}
		return cryptedMessage;

	}

	public static String decryptMessage(String timestamp, String cryptedMessage) {

		String message = null;
		try {

			// Parses the timestamp from index 10 onward and keeps its last digit: for
			// "0123456789123" the tail "123" gives challenge 3. A timestamp of 10 or fewer
			// characters, or a tail that is non-numeric or too large for an int, makes the method
			// return null.
			int tsIndex = Integer.valueOf(timestamp.substring(10));

			int number = tsIndex % 10;

			String key = CryptoUtils.getCryptKey(CryptoUtils.getChallenge(number));

			// Decodes the whole input as Base64; nothing here removes a header prefix.
			byte[] cryptedBuffer = Base64.decode(cryptedMessage, Base64.DEFAULT);

			// If AESDecrypt fails it returns null, and building a String from null throws, so that
			// case also ends with null.
			message = new String(CryptoUtils.AESDecrypt(cryptedBuffer, key.getBytes()), "UTF-8");

		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
		return message;
	}

	/**
	 * 將物件轉換成json
	 */
	static public String requestMessage(Object obj) {
		ObjectMapper om = new ObjectMapper();
		String requestString = "";
		try {
			om.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
			// A new mapper per call; with FAIL_ON_EMPTY_BEANS off, a bean with no properties
			// serializes as {} instead of failing.
			om.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);

			requestString = om.writeValueAsString(obj);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// An empty string means serialization failed.
		return requestString;
	}

	/**
	 * 將json轉換成物件
	 */
	static public Object getBeanByJson(String strJson, Class<?> claz) {
		Object bean = null;
		// 創建 ObjectMapper 物件
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			// Unknown JSON properties are skipped instead of failing; malformed JSON or a type
			// mismatch returns null.
			objectMapper.disable(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES);
			objectMapper.configure(SerializationConfig.Feature.FAIL_ON_EMPTY_BEANS, false);
			// 將 json 字串轉為 物件
			bean = objectMapper.readValue(strJson, claz);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 返回物件
		return bean;
	}

	public static String getUUID() {

		String uuid = UUID.randomUUID().toString();

		return uuid;
	}

	public static String getChallenge(int index) {

		// index must be 0..9; any other value throws ArrayIndexOutOfBoundsException, which
		// genHeader and encryptMessage catch.
		return CHALLENGE_WORDS[index];
	}

	/**
	 * MD5簽名
	 */
	public static String signMsg(String msg) {
		String sign = "";

		try {
			// Hashes the default-charset bytes of msg and returns 32 uppercase hex characters, or
			// an empty string if hashing fails.
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(msg.getBytes());
			byte[] buffer = md5.digest();

			sign = toHex(buffer);

		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}

		return sign;
	}

	/**
	 * 取得key
	 */
	public static String getCryptKey(String word) {

		String key = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(word.getBytes());
			byte[] buffer = md5.digest();

			key = toHex(buffer);

			// Keeps the last 16 of the 32 hex characters, giving a 16-byte ASCII key, which means
			// AES-128 in AESEncrypt and AESDecrypt.
			key = key.substring(16);

		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}

		return key;
	}

	private static String toHex(byte[] bytes) {

		char[] temp = new char[bytes.length * 2];

		for (int i = 0; i < bytes.length; ++i) {

			// High nibble first, then low, uppercase: byte 0x3F becomes "3F", and -1 becomes "FF"
			// because the masks drop the sign extension.
			char val = (char) ((bytes[i] & 0xF0) >> 4 & 0x0F);
			temp[i * 2] = (char) (val > 9 ? val + 'A' - 10 : val + '0');
			val = (char) (bytes[i] & 0x0F);
			temp[i * 2 + 1] = (char) (val > 9 ? val + 'A' - 10 : val + '0');
		}

		return new String(temp);

	}

	public static byte[] AESEncrypt(byte[] src, byte[] key) {
		byte[] crypted = null;

		try {
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			// CBC with PKCS5 padding, so output is the input rounded up to the next multiple of 16
			// bytes (20 bytes in gives 32 out); returns null on failure, such as a key that is not
			// 16, 24 or 32 bytes.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec ips = new IvParameterSpec(IV.getBytes());
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ips);
			crypted = cipher.doFinal(src);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return crypted;
	}

	public static byte[] AESDecrypt(byte[] src, byte[] key) {
		byte[] data = null;
		try {
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			IvParameterSpec ips = new IvParameterSpec(IV.getBytes());
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ips);
			// Returns null when decryption throws, for example on input whose length is not a
			// multiple of 16 or a failed padding check.
			data = cipher.doFinal(src);

		} catch (Exception e) {
			e.printStackTrace();

		}
		return data;
	}

}
