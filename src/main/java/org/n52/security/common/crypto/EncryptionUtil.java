/*
 * Encrypts and decrypts UTF-8 text, wraps and unwraps keys with javax.crypto, and generates
 * symmetric keys and key pairs. Each operation builds a new Cipher from the transformation string,
 * initialises it with the given key and mode, and runs it once, so no cipher state is shared
 * between calls. Ciphertext and wrapped keys travel as Base64 text, or as lowercase hex in
 * encryptAsHex and decryptFromHex, and checked crypto or encoding exceptions are rethrown as
 * IllegalArgumentException with the cause attached. The Symmetric and Asymmetric variants only fix
 * the transformation to AES or RSA.
 */
package org.n52.security.common.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

public final class EncryptionUtil {
	/**
	 * A bare algorithm name used as the transformation leaves mode and padding to the provider's
	 * defaults, so both sides must resolve AES and RSA through the same defaults.
	 */
	public static final String DEFAULT_SYMMETRIC_ALGORITHM     = "AES";
	/**
	 * The AES key generator accepts 128, 192 or 256; other sizes are rejected by the generator.
	 */
	public static final int    DEFAULT_SYMMETRIC_KEYSIZE       = 128;
	public static final String DEFAULT_ASYMMETRIC_ALGORITHM    = "RSA";
	public static final int    DEFAULT_ASYMMETRIC_KEYSIZE      = 2048;
	
	/**
	 * These equal Cipher's key-type constants, so a value from getKeyType can be passed straight
	 * to unwrapKey as encryptedKeyType.
	 */
	public static final int    KEY_TYPE_PRIVATE   = Cipher.PRIVATE_KEY;
	public static final int    KEY_TYPE_PUBLIC    = Cipher.PUBLIC_KEY;
	public static final int    KEY_TYPE_SECRET    = Cipher.SECRET_KEY;
	
	private EncryptionUtil() {}
	
	/**
	 * SecretKey is tested first; a key that is none of the three kinds, such as a bare Key
	 * implementation, gives IllegalArgumentException.
	 */
	public static int getKeyType(Key key) {
		if (key instanceof SecretKey) {
			return KEY_TYPE_SECRET;
		}
		if (key instanceof PrivateKey) {
			return KEY_TYPE_PRIVATE;
		}
		if (key instanceof PublicKey) {
			return KEY_TYPE_PUBLIC;
		}
		
		throw new IllegalArgumentException("unknown key type");
	}

	/**
	 * Encrypts in a single doFinal call, so with RSA the UTF-8 bytes of content must fit in one
	 * block for the key size; larger input fails and comes back as IllegalArgumentException.
	 * Base64 is produced unchunked, so the result has no line breaks and can be passed as one
	 * string to decrypt with the same key or, for RSA, its counterpart key.
	 */
	public static String encrypt(String content, Key key, String transformation) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, key);

			// encrypt the content
			byte[] cipherBytes = cipher.doFinal(content.getBytes("UTF-8"));

			// do Base64 encoding
			byte[] base64bytes = Base64.encodeBase64(cipherBytes, false);

			// convert to Base64
			return new String(base64bytes, "UTF-8");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("transformation '" + transformation + "'is unknown: " + e, e);
		} catch (NoSuchPaddingException e) {
			throw new IllegalArgumentException("wrong padding value in the transformation '" + transformation + "' : " + e, e);
		}  catch (InvalidKeyException e) {
			throw new IllegalArgumentException("invalid key '" + key.getAlgorithm() + "|" + key.getFormat() + "' :" + e, e);
		} catch (IllegalBlockSizeException e) {
			throw new IllegalArgumentException("illegale block size :" + e, e);
		} catch (BadPaddingException e) {
			throw new IllegalArgumentException("bad padding :" + e, e);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new IllegalArgumentException("invalid enconding :" + e, e);
		}
	}

	/**
	 * Reverses encrypt: Base64 text to cipher bytes, one doFinal, then the plaintext bytes read as
	 * UTF-8; a padding check failure from a wrong key or damaged input comes back as
	 * IllegalArgumentException.
	 */
	public static String decrypt(String encryptedBytesAsBase64, Key key, String transformation) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, key);
			
			byte[] cipherBytes = Base64.decodeBase64(encryptedBytesAsBase64.getBytes("UTF-8"));
			byte[] decryptedBytes = cipher.doFinal(cipherBytes);
			return new String(decryptedBytes, "UTF-8");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("transformation '" + transformation + "'is unknown: " + e, e);
		} catch (NoSuchPaddingException e) {
			throw new IllegalArgumentException("wrong padding value in the transformation '" + transformation + "' : " + e, e);
		}  catch (InvalidKeyException e) {
			throw new IllegalArgumentException("invalid key '" + key.getAlgorithm() + "|" + key.getFormat() + "' :" + e, e);
		} catch (IllegalBlockSizeException e) {
			throw new IllegalArgumentException("illegale block size :" + e, e);
		} catch (BadPaddingException e) {
			throw new IllegalArgumentException("bad padding :" + e, e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("invalid enconding :" + e, e);
		}
	}
	
	/**
	 * Wrap mode encrypts the encoded form of toWrap with key, so the wrapped key travels as the
	 * same unchunked Base64 text as encrypt output; unwrapKey needs the wrapped key's algorithm
	 * name and type to rebuild it.
	 */
	public static String wrapKey(Key toWrap, Key key, String transformation) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.WRAP_MODE, key);

			// encrypt the key
			byte[] cipherBytes = cipher.wrap(toWrap);
			// convert to Base64
			byte[] base64bytes = Base64.encodeBase64(cipherBytes, false);
			return new String(base64bytes, "UTF-8");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("transformation '" + transformation + "'is unknown: " + e, e);
		} catch (NoSuchPaddingException e) {
			throw new IllegalArgumentException("wrong padding value in the transformation '" + transformation + "' : " + e, e);
		}  catch (InvalidKeyException e) {
			throw new IllegalArgumentException("invalid key '" + key.getAlgorithm() + "|" + key.getFormat() + "' :" + e, e);
		} catch (IllegalBlockSizeException e) {
			throw new IllegalArgumentException("illegale block size :" + e, e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("invalid enconding :" + e, e);
		}
	}

	/**
	 * encryptedKeyType must be one of the KEY_TYPE constants, e.g. KEY_TYPE_SECRET for an AES key
	 * wrapped by wrapKey, and encryptedKeyAlgorithm its algorithm such as AES. A
	 * NoSuchAlgorithmException from unwrap for an unknown wrapped-key algorithm lands in the same
	 * catch as an unknown transformation.
	 */
	public static Key unwrapKey(String encryptedKeyBytesAsBase64, String encryptedKeyAlgorithm, int encryptedKeyType, Key key, String transformation) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.UNWRAP_MODE, key);
			
			byte[] cipherBytes = Base64.decodeBase64(encryptedKeyBytesAsBase64.getBytes("UTF-8"));
			return cipher.unwrap(cipherBytes, encryptedKeyAlgorithm, encryptedKeyType);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("transformation '" + transformation + "'is unknown: " + e, e);
		} catch (NoSuchPaddingException e) {
			throw new IllegalArgumentException("wrong padding value in the transformation '" + transformation + "' : " + e, e);
		}  catch (InvalidKeyException e) {
			throw new IllegalArgumentException("invalid key '" + key.getAlgorithm() + "|" + key.getFormat() + "' :" + e, e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("invalid enconding :" + e, e);
		}
	}

	/**
	 * AES uses the same key in both directions, so decryptSymmetric needs the key given here.
	 */
	public static String encryptSymmetric(String content, Key symmetricKey) {
		return encrypt(content, symmetricKey, DEFAULT_SYMMETRIC_ALGORITHM);
	}

	public static String decryptSymmetric(String encryptedBytesAsBase64, Key symmetricKey) {
		return decrypt(encryptedBytesAsBase64, symmetricKey, DEFAULT_SYMMETRIC_ALGORITHM);
	}
	
	public static String wrapSymmetric(Key toWrap, Key symmetricKey) {
		return wrapKey(toWrap, symmetricKey, DEFAULT_SYMMETRIC_ALGORITHM);
	}

	public static Key unwrapSymmetric(String encryptedKeyBytesAsBase64, String encryptedKeyAlgorithm, int encryptedKeyType, Key symmetricKey) {
		return unwrapKey(encryptedKeyBytesAsBase64, encryptedKeyAlgorithm, encryptedKeyType, symmetricKey, DEFAULT_SYMMETRIC_ALGORITHM);
	}

	/**
	 * For RSA the encrypting and decrypting keys are the two halves of one KeyPair, e.g. the
	 * public key here and the private key in decryptAsymmetric.
	 */
	public static String encryptAsymmetric(String content, Key asymmetricKey) {
		return encrypt(content, asymmetricKey, DEFAULT_ASYMMETRIC_ALGORITHM);
	}

	public static String decryptAsymmetric(String encryptedBytesAsBase64, Key asymmetricKey) {
		return decrypt(encryptedBytesAsBase64, asymmetricKey, DEFAULT_ASYMMETRIC_ALGORITHM);
	}
	
	/**
	 * Lets an RSA key carry a symmetric key, e.g. wrapping an AES key from createSymmetricKey with
	 * the public key and unwrapping it with the private key and KEY_TYPE_SECRET.
	 */
	public static String wrapAsymmetric(Key toWrap, Key asymmetricKey) {
		return wrapKey(toWrap, asymmetricKey, DEFAULT_ASYMMETRIC_ALGORITHM);
	}

	public static Key unwrapAsymmetric(String encryptedKeyBytesAsBase64, String encryptedKeyAlgorithm, int encryptedKeyType, Key asymmetricKey) {
		return unwrapKey(encryptedKeyBytesAsBase64, encryptedKeyAlgorithm, encryptedKeyType, asymmetricKey, DEFAULT_ASYMMETRIC_ALGORITHM);
	}
	
	public static KeyPair createAsymmetricKeys() {
		return createAsymmetricKeys(DEFAULT_ASYMMETRIC_KEYSIZE, DEFAULT_ASYMMETRIC_ALGORITHM);
	}

	public static KeyPair createAsymmetricKeys(int size) {
		return createAsymmetricKeys(size, DEFAULT_ASYMMETRIC_ALGORITHM);
	}

	/**
	 * An unknown algorithm becomes IllegalArgumentException; an unsupported size is rejected by
	 * initialize and is not caught here.
	 */
	public static KeyPair createAsymmetricKeys(int size, String algorithm) {
		try {
			KeyPairGenerator keyPairgen = KeyPairGenerator.getInstance(algorithm);

			// initialize the generator with the requested keysize
			keyPairgen.initialize(size);

			// create the keys
			return keyPairgen.genKeyPair();
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalArgumentException("key pair generator algorithm <" + algorithm + "> not known");
		}
	}
	
	public static Key createSymmetricKey() {
		return createSymmetricKey(DEFAULT_SYMMETRIC_KEYSIZE, DEFAULT_SYMMETRIC_ALGORITHM);
	}

	public static Key createSymmetricKey(int size) {
		return createSymmetricKey(size, DEFAULT_SYMMETRIC_ALGORITHM);
	}
	
	/**
	 * Same flow as key pair creation but with KeyGenerator; the default call gives a 128-bit AES
	 * key.
	 */
	public static Key createSymmetricKey(int size, String algorithm) {
		try {
			KeyGenerator keygen = KeyGenerator.getInstance(algorithm);
			keygen.init(size);
			
			return keygen.generateKey();
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalArgumentException("key pair generator algorithm <" + algorithm + "> not known");
		}
	}

	/**
	 * Same single doFinal as encrypt, but the output is lowercase hex at two chars per byte, so
	 * the text is twice the ciphertext length instead of about four thirds of it as with Base64.
	 */
	public static String encryptAsHex(String content, Key key, String transformation) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, key);

			// encrypt the content
			byte[] cipherBytes = cipher.doFinal(content.getBytes("UTF-8"));

			// convert to a hex string, two digits a byte, so leading zero bytes are kept
			return DigestUtil.digestToString(cipherBytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("transformation '" + transformation + "'is unknown: " + e, e);
		} catch (NoSuchPaddingException e) {
			throw new IllegalArgumentException("wrong padding value in the transformation '" + transformation + "' : " + e, e);
		}  catch (InvalidKeyException e) {
			throw new IllegalArgumentException("invalid key '" + key.getAlgorithm() + "|" + key.getFormat() + "' :" + e, e);
		} catch (IllegalBlockSizeException e) {
			throw new IllegalArgumentException("illegale block size :" + e, e);
		} catch (BadPaddingException e) {
			throw new IllegalArgumentException("bad padding :" + e, e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("invalid enconding :" + e, e);
		}
	}

	/**
	 * Hex.decodeHex reads either case, so it accepts what encryptAsHex produces; an odd length or
	 * a non-hex char raises DecoderException, rethrown as IllegalArgumentException.
	 */
	public static String decryptFromHex(String encryptedBytesAsHex, Key key, String transformation) {
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, key);
			
			byte[] cipherBytes = Hex.decodeHex(encryptedBytesAsHex);
			byte[] decryptedBytes = cipher.doFinal(cipherBytes);
			
			return new String(decryptedBytes, "UTF-8");
		} catch (DecoderException e) {
			throw new IllegalArgumentException("invalid hex string :" + e, e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("transformation '" + transformation + "'is unknown: " + e, e);
		} catch (NoSuchPaddingException e) {
			throw new IllegalArgumentException("wrong padding value in the transformation '" + transformation + "' : " + e, e);
		}  catch (InvalidKeyException e) {
			throw new IllegalArgumentException("invalid key '" + key.getAlgorithm() + "|" + key.getFormat() + "' :" + e, e);
		} catch (IllegalBlockSizeException e) {
			throw new IllegalArgumentException("illegale block size :" + e, e);
		} catch (BadPaddingException e) {
			throw new IllegalArgumentException("bad padding :" + e, e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("invalid enconding :" + e, e);
		}
	}

}
