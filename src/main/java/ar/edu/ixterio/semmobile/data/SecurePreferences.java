/*
 * Wraps one private SharedPreferences file and sends every typed get and put through leer and
 * guardar, which transform the name with clave and the value with encriptar or desencriptar.
 * Numbers and booleans are stored as their text and parsed back, so a value that is missing,
 * unreadable or not parseable reads as the caller's default.
 */
package ar.edu.ixterio.semmobile.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values are stored encrypted with AES (CBC, a random IV before each
 * value, Base64). The AES key is the SHA-256 of the given key text. With encryptKeys the
 * preference names are stored as their SHA-256 too. A value that cannot be decrypted (for example
 * after the key changed) reads as the default.
 */
@Keep
public class SecurePreferences {
	private static final String TAG = "SecurePreferences";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int IV_LENGTH = 16;

	private final SharedPreferences preferences;
	/**
	 * Derived once in the constructor: SHA-256 yields 32 bytes, so the cipher runs as AES-256; a
	 * null key text throws NullPointerException inside sha256.
	 */
	private final SecretKeySpec secretKey;
	private final boolean encryptKeys;

	public SecurePreferences(Context context, String name, String key, boolean encryptKeys) {
		this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		this.secretKey = new SecretKeySpec(sha256(key), "AES");
		this.encryptKeys = encryptKeys;
	}

	public String getString(String key, String defValue) {
		String value = leer(key);
		return value != null ? value : defValue;
	}

	public void putString(String key, String value) {
		guardar(key, value);
	}

	public int getInt(String key, int defValue) {
		String value = leer(key);
		try {
			return value != null ? Integer.parseInt(value) : defValue;
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public void putInt(String key, int value) {
		guardar(key, String.valueOf(value));
	}

	public long getLong(String key, long defValue) {
		String value = leer(key);
		try {
			return value != null ? Long.parseLong(value) : defValue;
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	public void putLong(String key, long value) {
		guardar(key, String.valueOf(value));
	}

	public boolean getBoolean(String key, boolean defValue) {
		String value = leer(key);
		// Any stored text other than "true", ignoring case, reads as false rather than as the
		// default.
		return value != null ? Boolean.parseBoolean(value) : defValue;
	}

	public void putBoolean(String key, boolean value) {
		guardar(key, String.valueOf(value));
	}

	/**
	 * Removes every value of this collection.
	 */
	public void clear() {
		// Clears the whole named file, including any entry that this class did not write.
		preferences.edit().clear().apply();
	}

	// A null value removes the key, as SharedPreferences does.
	private void guardar(String key, String value) {
		if (value == null) {
			preferences.edit().remove(clave(key)).apply();
		} else {
			// apply updates the in-memory values at once and writes to disk in the background, so
			// a read right after a put already sees the new value.
			preferences.edit().putString(clave(key), encriptar(value)).apply();
		}
	}

	private String leer(String key) {
		String cifrado = preferences.getString(clave(key), null);
		return cifrado != null ? desencriptar(cifrado) : null;
	}

	/**
	 * Hashing is deterministic, so the same name always reaches the same entry, but stored names
	 * cannot be turned back into the originals; each 32-byte digest becomes a 44-character name.
	 */
	private String clave(String key) {
		if (!encryptKeys) {
			return key;
		}
		return Base64.encodeToString(sha256(key), Base64.NO_WRAP);
	}

	private String encriptar(String value) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random IV on each write means saving the same value twice stores different
			// text.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
			byte[] datos = cipher.doFinal(value.getBytes(UTF8));
			// The IV goes first and the ciphertext after it. For example a 5-byte value pads to
			// one 16-byte block, giving 32 bytes and 44 Base64 characters.
			byte[] salida = new byte[iv.length + datos.length];
			System.arraycopy(iv, 0, salida, 0, iv.length);
			System.arraycopy(datos, 0, salida, iv.length, datos.length);
			return Base64.encodeToString(salida, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private String desencriptar(String cifrado) {
		try {
			byte[] entrada = Base64.decode(cifrado, Base64.NO_WRAP);
			// Even an empty value encrypts to one 16-byte block, so a decoded value no longer than
			// the IV alone cannot be one this class wrote and reads as missing.
			if (entrada.length <= IV_LENGTH) {
				return null;
			}
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(entrada, 0, IV_LENGTH));
			byte[] datos = cipher.doFinal(entrada, IV_LENGTH, entrada.length - IV_LENGTH);
			return new String(datos, UTF8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.w(TAG, "valor ilegible, se usa el valor por defecto");
			return null;
		}
	}

	private static byte[] sha256(String texto) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(texto.getBytes(UTF8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
