/*
 * Static helpers for SHA hashing, Base64 encoding, RSA public-key parsing and signature checks,
 * plus a reflective lookup of an installed package's signing certificates. Member names used by
 * reflection are held as Base64 strings; decodeReversed decodes each one and reverses the text
 * before lookup. getPackageStatus turns each certificate into a Base64 SHA-256 hash, and
 * matchesKnownToken compares such hashes with the knownTokens table. keyText is shared static
 * state, and getKeyText returns null until loadKeyFromResources has run.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import us.evveno.android.frac.edu.R;

import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

public abstract class KeyUtil {
	/**
	 * Each entry is passed through decodeReversed before it is compared with the strings given to
	 * matchesKnownToken.
	 */
	private static final String[] knownTokens = {
"PT1RRjRlZXFVNU50bFFCbDFQc2hNQmw3RW5EY0pZUDc1ZjhGdnAzSUxqWkR6bG1Jejh3X1A2a1RCazNiYm9nZjI2Ul9IT01yMU5nUDlWS1hFQjE3dWpZcA",
"PT13dGV2UVFCNFNON0NJWFJKa0txaEgtRUdEOUZDTkNYZHVRaUFwcDhVd0taTDlLeDl2TjVDVzJnLUZlbnBpYWprc1FyQkhaTWhYT3NLS1J5NUJ5UG84Vw",
"PT1nWTlfb3FGeTJuTnQzczdDbW1sc1VlaURhdDRuelk4Y090MWh5UlM1Wm1IdmxkR3F5Y24wR1QzbnJReDktNnp6eDhpVUIxd0l2NEgtYS1kazEzcDZwUg",
"d0E4Rk5qVU9OS3Q4LTl4SkdCYWlBMzY3RExpOE1kVHJSWnB4QmhreDFIOA",
"a29UcUI5RUJhaWlhZGZKeVdxbGhXMHd5eF92c0lIaW9jM3hTdnRTd3dUUw",
"STktcEp6S3p6eDhodVhlRVVwWkhRNHpOVmFEbE9xUFFHcU5ITDU2c21aMA",
"c2RWQ01PU2Jrdm80N3BZeG9JbW12SFN6TktqRjllSXJ0VHhSb2JIbEFGLQ",
"UUNwdzF5bHJVNG9QNGFBQTYzaS9pZ2hKMmsxR0d5SmFwVE94ZlJTMjNwWQ",
	};
	/**
	 * Entries are chosen by position in getFieldValue, invokeNoArg and callServiceMethod, and each
	 * is decoded by decodeReversed into a member name, so reordering entries changes which member
	 * is reached.
	 */
	private static final String[] lookupNames = new String[] {
"cmVnYW5hTWVnYWtjYVB0ZWc",
"b2ZuSWVnYWtjYVB0ZWc",
"c2VydXRhbmdpcw",
"b2ZuSWduaW5naXM",
"eWFyckFldHlCb3Q",
"c3JlbmdpU2VscGl0bHVNc2Fo",
"c3JlbmdpU3N0bmV0bm9Da3BBdGVn",
"eXJvdHNpSGV0YWNpZml0cmVDZ25pbmdpU3RlZw",
	};
	private static String keyText;
	
	/**
	 * Returns the raw text of the public key.
	 */
	public static String getKeyText() {
		return keyText;
	}
	
	/** Returns the SHA-512 hash of the arguments, Base64-encoded */
	public static String hashSha512(String... text) {
		// Hashes the UTF-8 bytes of the bracketed form; for example, ("k", "v") hashes the text
		// "[k, v]", and a null argument appears as "null".
		return encodeToString(sha512Bytes(Arrays.toString(text).getBytes(StandardCharsets.UTF_8)));
	}

	private static byte[] sha512Bytes(byte[] data) {
		// A null input gives an empty array instead of a digest, so hashEntries encodes an empty
		// result when an element yields no bytes.
		if (data == null) {
			return new byte[0];
		}
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-512");
			return md.digest(data);
		}
		catch (NoSuchAlgorithmException e) {
			// A missing algorithm is rethrown unchecked and keeps only the message.
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/** Returns the SHA-256 hash of the arguments, Base64-encoded */
	public static String hashSha256(String... text) {
		return encodeToString(sha256Bytes(Arrays.toString(text).getBytes(StandardCharsets.UTF_8)));
	}
	
	private static byte[] sha256Bytes(byte[] data) {
		if (data == null) {
			return new byte[0];
		}
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			return md.digest(data);
		}
		catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public static String encodeToString(byte[] data) {
		return Base64Util.encode(data, false);
	}
	
	private static PublicKey parsePublicKey(String key) {
		try {
			// The key text must be Base64 of an X.509 SubjectPublicKeyInfo encoding, which is what
			// X509EncodedKeySpec expects.
			byte[] bytes = Base64Util.decode(key);
			KeyFactory factory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = factory.generatePublic(new X509EncodedKeySpec(bytes));
			return publicKey;
		}
		catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		catch (Base64DecodeException e2) {
			Log.e("KeyUtil", "Could not decode from Base64.");
			throw new IllegalArgumentException(e2);
		}
		catch (InvalidKeySpecException e1) {
			Log.e("KeyUtil", "Invalid key specification.");
			throw new IllegalArgumentException(e1);
		}
	}
	
	private static Object getFieldValue(Object instance, int index) {
		try {
			// Reads the public field named by decoding lookupNames[index]. Any failure, including
			// a missing field or a null instance, yields null, so callers test for null instead of
			// catching.
			return instance.getClass().getField(decodeReversed(lookupNames[index])).get(instance);
		}
		catch (Exception e) {
			return null;
		}
	}

	private static Object callServiceMethod(Object service, String packageName, int flags) {
		try {
			// Gets an intermediate object from the no-argument method named by entry 0, then calls
			// the (String, int) method named by entry 1 on it. A null intermediate makes getClass
			// throw, and the catch turns that into null.
			Object packageManager = invokeNoArg(service, 0);
			return packageManager
				.getClass()
				.getMethod(
					decodeReversed(lookupNames[1]),
					new Class[] { String.class, Integer.TYPE })
				.invoke(packageManager, packageName, flags);
		}
		catch (Exception e) {
			return null;
		}
	}
	
	public static String[] getPackageStatus(Context context, String packageName) {
		// API 28 and later request GET_SIGNING_CERTIFICATES and go through the signing-info
		// object; older releases request GET_SIGNATURES and read the array from the field named by
		// entry 2.
		if (Build.VERSION.SDK_INT >= 28) {
			Object info = callServiceMethod(context, packageName, PackageManager.GET_SIGNING_CERTIFICATES);
			if (info == null) {
				// Markers are returned as one-element arrays, so callers always get a non-null
				// array. The NF marker carries context.getPackageName().
				return new String[] { "NF(" + context.getPackageName() + ")" };
			}
			Object signingInfo = getFieldValue(info, 3);
			if (signingInfo == null) {
				return new String[] { "NS" };
			}
			// The result of entry 5's method chooses between the arrays from entries 6 and 7.
			// Boolean.TRUE.equals treats a null or non-Boolean result as false.
			if (Boolean.TRUE.equals(invokeNoArg(signingInfo, 5))) {
				return hashEntries(invokeNoArg(signingInfo, 6));
			}
			return hashEntries(invokeNoArg(signingInfo, 7));
		}
		else {
			Object info = callServiceMethod(context, packageName, PackageManager.GET_SIGNATURES);
			if (info == null) {
				return new String[] { "NF(" + context.getPackageName() + ")" };
			}
			return hashEntries(getFieldValue(info, 2));
		}
	}
	
	/**
	 * Parses the public key from the loaded key text.
	 */
	public static PublicKey loadPublicKey() {
		return parsePublicKey(getKeyText());
	}

	/**
	 * Uses java.lang.reflect.Array so any array type works: null gives ["NE"], each null element
	 * gives "NL", and every other element gives the Base64 SHA-256 of the bytes from its entry-4
	 * method. A non-array argument makes getLength throw.
	 */
	private static String[] hashEntries(Object info) {
		if (info == null) {
			return new String[] { "NE" };
		}
		int len = Array.getLength(info);
		String[] hashes = new String[len];
		for (int i = 0; i < len; ++i) {
			Object item = Array.get(info, i);
			if (item == null) {
				hashes[i] = "NL";
				continue;
			}
			byte[] bytes = (byte[])invokeNoArg(item, 4);
			bytes = sha256Bytes(bytes);
			hashes[i] = Base64Util.encode(bytes, false);
		}
		return hashes;
	}

	/**
	 * Calls the public no-argument method named by decoding lookupNames[index]; any exception,
	 * including one from a null instance, yields null.
	 */
	private static Object invokeNoArg(Object instance, int index) {
		try {
			return instance
				.getClass()
				.getMethod(decodeReversed(lookupNames[index]))
				.invoke(instance);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Loads the key text from resources.
	 */
	public static void loadKeyFromResources(Context context) {
		// Overwrites the shared keyText, which loadPublicKey then parses.
		keyText = context.getResources().getString(R.string.license_key);
	}
	
	public static boolean matchesKnownToken(String[] tokens) {
		// Debug builds never match, and a null array returns false.
		if (tokens == null || BuildFlags.debugMode) {
			return false;
		}
		for (String token : knownTokens) {
			for (String t : tokens) {
				// Every table entry is decoded again on each comparison, and the first equal pair
				// returns true.
				if (decodeReversed(token).equals(t)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean verifyDataSignature() {
		return verifySignature(loadPublicKey(), "data", Base64Util.encodeBytes("signature".getBytes()));
	}

	public static String decodeReversed(String encoded) {
		try {
			// Builds the string with the platform default charset, then reverses it; for example,
			// decoded text "cba" returns "abc".
			return new StringBuilder(new String(Base64Util.decodeBytes(encoded))).reverse().toString();
		}
		catch (Base64DecodeException e2) {
			Log.e("KeyUtil", "Could not decode from Base64.");
			throw new IllegalArgumentException(e2);
		}
	}
	
	/**
	 * Verifies that the signature matches the given data.
	 * Returns true if the data is correctly signed.
	 *
	 * @param pub the public key
	 * @param signedData the signed data
	 * @param signature the Base64-encoded signature
	 */
	private static boolean verifySignature(Object pub, String signedData, String signature) {
		// This cast runs outside the try, so a non-PublicKey argument throws ClassCastException
		// instead of returning false.
		PublicKey publicKey = (PublicKey)pub;
		
		Signature sig;
		try {
			sig = Signature.getInstance("SHA1withRSA");	 // NOSONAR
			sig.initVerify(publicKey);
			// getBytes uses the platform default charset, so signer and verifier must produce the
			// same bytes.
			sig.update(signedData.getBytes());
			if (!sig.verify(Base64Util.decode(signature))) {
				return false;
			}
			return true;
		}
		catch (NoSuchAlgorithmException e) {
			Log.e("KeyUtil", "NoSuchAlgorithmException.");
		}
		catch (InvalidKeyException e) {
			Log.e("KeyUtil", "Invalid key specification.");
		}
		catch (SignatureException e) {
			Log.e("KeyUtil", "Signature exception.");
		}
		catch (Base64DecodeException | IllegalArgumentException e) {
			Log.e("KeyUtil", "Base64 decoding failed.");
		}
		return false;
	}
}
