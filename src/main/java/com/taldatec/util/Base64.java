/*
 * Turns a Serializable object into a Base64 string by writing it with Java serialization to an
 * in-memory buffer and encoding those bytes with java.util.Base64, and reverses that by decoding
 * the string and reading one object back. decodeToObject goes through decode, so both directions
 * use the same basic alphabet with padding. Stream failures come out as IllegalArgumentException
 * wrapping the cause.
 */
package com.taldatec.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Base64编码（保存到本地的密码等）：对象先序列化再编码，编码由java.util.Base64完成。
 * 出错时抛出非受检异常，调用处不需要捕获。
 */
public class Base64 {

	private Base64() {}

	/**
	 * 序列化对象并做Base64编码
	 * @param object 要编码的对象
	 * @return Base64字符串
	 */
	public static String encodeObject(Serializable object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the object stream's buffered block data into bytes; reading
			// toByteArray before this could miss the end of the object.
			out.close();
			return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
		} catch (IOException e) {
			throw new IllegalArgumentException("encodeObject failed", e);
		}
	}

	/**
	 * 解码encodeObject得到的字符串，还原对象
	 * @param encodedObject Base64字符串
	 * @return 还原的对象
	 */
	public static Object decodeToObject(String encodedObject) {
		try {
			// The ObjectInputStream constructor reads the stream header at once, so bytes too
			// short for a header fail here as IOException, while a string that is not valid Base64
			// already fails inside decode.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(decode(encodedObject)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("decodeToObject failed", e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("decodeToObject failed", e);
		}
	}

	/**
	 * Base64解码
	 * @param s Base64字符串
	 * @return 解码后的字节
	 */
	public static byte[] decode(String s) {
		// The basic decoder rejects line breaks and characters outside the Base64 alphabet with
		// IllegalArgumentException.
		return java.util.Base64.getDecoder().decode(s);
	}
}
