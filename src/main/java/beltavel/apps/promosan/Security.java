package beltavel.apps.promosan;

import android.content.SharedPreferences;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

/**
 * Activation check. An activation key is the vendor's signature of this device's identifier,
 * checked against the vendor's public key below; the private key that signs keys is not part of
 * this project.
 */
public class Security {

	private static final String VENDOR_KEY = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEczVd9hMD20Gn4scTe4hANK8OOyQvJCiSsZNEIt11uBWmUTmu1qoUxvu7TCJbdmTNoyl94itv8Jc8aVTSji1Hnw==";

	/** True only when the stored activation key is the vendor's signature of this device's identifier. */
	public boolean okgo1(SharedPreferences pref) {
		String key = pref.getString("activationkey", "");
		if (key.length() == 0) {
			return false;
		}
		try {
			PublicKey vendor = KeyFactory.getInstance("EC").generatePublic(
					new X509EncodedKeySpec(Base64.decode(VENDOR_KEY, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA256withECDSA");
			signature.initVerify(vendor);
			signature.update(deviceId(pref).getBytes("UTF-8"));
			return signature.verify(Base64.decode(key, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	/** This installation's identifier, made once and kept in the preferences. */
	public String deviceId(SharedPreferences pref) {
		String id = pref.getString("deviceid", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().toUpperCase();
			pref.edit().putString("deviceid", id).commit();
		}
		return id;
	}
}
