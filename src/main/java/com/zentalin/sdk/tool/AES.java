/*
 * AES setup for SymmetricAlgorithm: the constructor sets the AES names, and toKey wraps raw key
 * bytes as an AES SecretKeySpec.
 */
package com.zentalin.sdk.tool;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

public class AES extends SymmetricAlgorithm{

	public AES(){
		KEY_ALGORITHM="AES";
		DEFAULT_CIPHER_ALGORITHM="AES/CBC/PKCS5Padding";
	}

	@Override
	protected Key toKey(byte[] key) {
		return  new SecretKeySpec(key,KEY_ALGORITHM);
	}
}
