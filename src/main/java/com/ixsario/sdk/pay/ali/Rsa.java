package com.ixsario.sdk.pay.ali;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/** SHA1withRSA signatures of Alipay order strings, keys and signatures in Base64. */
public class Rsa {

	/** Signs {@code content} with a PKCS#8 private key; null when the key cannot be used. */
	public static String sign(String content, String privateKey) {
		try {
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	static boolean doCheck(String content, String sign, String publicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(key);
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
