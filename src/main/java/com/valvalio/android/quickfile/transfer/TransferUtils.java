package com.valvalio.android.quickfile.transfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Byte helpers of the transfer protocol. Numbers are little-endian (low byte first) on both ends.
 */
public class TransferUtils {

	/** Writes value into buf[off..off+3], low byte first. */
	public static void putInt(byte[] buf, int value, int off) {
		for (int i = 0; i < 4; i++) {
			buf[off + i] = (byte) (value >>> (8 * i));
		}
	}

	public static int getInt(byte[] buf, int off) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value |= (buf[off + i] & 0xff) << (8 * i);
		}
		return value;
	}

	/** Writes value into buf[off..off+7], low byte first. */
	public static void putLong(byte[] buf, long value, int off) {
		for (int i = 0; i < 8; i++) {
			buf[off + i] = (byte) (value >>> (8 * i));
		}
	}

	public static long getLong(byte[] buf, int off) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			value |= (buf[off + i] & 0xffL) << (8 * i);
		}
		return value;
	}

	/** MD5 of the file's content as 32 lower-case hex digits, null when it cannot be read. */
	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				digest.update(buf, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
