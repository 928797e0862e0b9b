package com.zentalin.sdk.tool;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * A symmetric cipher named by its subclass: KEY_ALGORITHM for the key and
 * DEFAULT_CIPHER_ALGORITHM for the cipher (with an initialisation vector).
 */
public abstract class SymmetricAlgorithm {

	protected String KEY_ALGORITHM;

	protected String DEFAULT_CIPHER_ALGORITHM;

	protected abstract Key toKey(byte[] key) throws Exception;

	public byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, toKey(key), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
