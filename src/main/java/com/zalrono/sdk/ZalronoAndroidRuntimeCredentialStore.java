/*
 * Keeps one credentials JSON string per scope in a private SharedPreferences file, encrypted with
 * an AES-GCM key held in the Android Keystore. save encrypts the string and writes it under a key
 * derived from the scope, load reads and decrypts it, and clear removes it. All three go through
 * cacheKey, so entries are kept apart by the five scope fields. The keystore key is created on
 * first use under keyAlias and reused afterwards. Each stored value is a small JSON object holding
 * a version, the IV and the ciphertext.
 */
package com.zalrono.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

import kotlin.collections.CollectionsKt;

public final class ZalronoAndroidRuntimeCredentialStore implements ZalronoRuntimeCredentialStore {

    /**
     * Field names of the stored JSON object; the ciphertext field name is written as a literal in
     * encrypt and decrypt.
     */
    private static final String FIELD_IV = "iv";
    private static final String FIELD_VERSION = "v";
    private final String preferencesName;
    private final String keyAlias;
    private final SharedPreferences preferences;

    public ZalronoAndroidRuntimeCredentialStore(Context context, String preferencesName, String keyAlias) {
        this.preferencesName = preferencesName;
        this.keyAlias = keyAlias;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(preferencesName, 0);
        this.preferences = sharedPreferences;
    }

    private final String base64(byte[] bytes) {
        // Flag value 11 combines Base64.URL_SAFE, NO_WRAP and NO_PADDING, so the output uses '-'
        // and '_' and has no line breaks or trailing '='. unbase64 must decode with the same
        // flags.
        String encoded = Base64.encodeToString(bytes, 11);
        return encoded;
    }

    // The preference key is the SHA-256 of the joined scope fields.
    private final String cacheKey(ZalronoRuntimeCredentialScope scope) {
        try {
            // Fields are joined in fixed order as tenant|app|install|channel|platform with no
            // length limit, for example "t1|a1|i1|c1|p1". Changing the order or the separator
            // changes every key and leaves existing entries unreachable.
            String joined = CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{scope.getTenantId(), scope.getAppId(), scope.getInstallId(), scope.getChannel(), scope.getPlatform()}), "|", "", "", -1, "...", null);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = joined.getBytes(Charsets.UTF_8);
            byte[] digest = messageDigest.digest(bytes);
            // The 32-byte digest encodes to 43 characters without padding, so each key is "v1_"
            // followed by 43 URL-safe characters.
            return "v1_" + base64(digest);
        } catch (Throwable e) {
            // rethrow never returns; writing throw in front of it satisfies the compiler while the
            // original checked exception escapes unwrapped.
            throw rethrow(e);
        }
    }

    // Returns null when the stored entry cannot be read or decrypted.
    private final String decrypt(String encryptedJson) {
        try {
            JSONObject json = new JSONObject(encryptedJson);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKey secretKey = getOrCreateSecretKey();
            String ivBase64 = json.getString(FIELD_IV);
            // Mode 2 is Cipher.DECRYPT_MODE with a 128-bit tag. Every failure ends in the catch
            // and yields null, whether a field is missing or the tag does not match because the
            // data was altered or the key was regenerated.
            cipher.init(2, secretKey, new GCMParameterSpec(128, unbase64(ivBase64)));
            String ciphertextBase64 = json.getString("ciphertext");
            byte[] plaintext = cipher.doFinal(unbase64(ciphertextBase64));
            return new String(plaintext, Charsets.UTF_8);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private final String encrypt(String credentialsJson) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 1 is Cipher.ENCRYPT_MODE with no IV supplied. Because the key requires
            // randomized encryption, the cipher picks a fresh IV, which getIV reads back below so
            // decrypt can use it.
            cipher.init(1, getOrCreateSecretKey());
            byte[] bytes = credentialsJson.getBytes(Charsets.UTF_8);
            byte[] ciphertext = cipher.doFinal(bytes);
            // The result has the shape {"v":1,"iv":"...","ciphertext":"..."}. decrypt reads only
            // iv and ciphertext, so v is not checked on load.
            String json = new JSONObject().put(FIELD_VERSION, 1).put(FIELD_IV, base64(cipher.getIV())).put("ciphertext", base64(ciphertext)).toString();
            return json;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Returns the secret key stored under keyAlias, or generates one when the alias is absent or
     * holds a non-secret key. encrypt and decrypt both call this on every operation, so a key lost
     * from the keystore is replaced silently, and entries written with the old key then decrypt to
     * null.
     */
    private final SecretKey getOrCreateSecretKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey(this.keyAlias, null);
        SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
        if (secretKey != null) {
            return secretKey;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // Purpose value 3 is PURPOSE_ENCRYPT | PURPOSE_DECRYPT. GCM with no padding matches the
        // "AES/GCM/NoPadding" transformation used by both cipher methods.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(this.keyAlias, 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true).build();
        keyGenerator.init(spec);
        SecretKey generatedKey = keyGenerator.generateKey();
        return generatedKey;
    }

    private final byte[] unbase64(String value) {
        byte[] decoded = Base64.decode(value, 11);
        return decoded;
    }

    @Override // com.zalrono.sdk.ZalronoRuntimeCredentialStore
    public void clear(ZalronoRuntimeCredentialScope scope) {
        this.preferences.edit().remove(cacheKey(scope)).apply();
    }

    @Override // com.zalrono.sdk.ZalronoRuntimeCredentialStore
    public String load(ZalronoRuntimeCredentialScope scope) {
        // A missing entry returns null without touching the keystore. An entry that cannot be read
        // also returns null through decrypt, so callers cannot tell the two cases apart.
        String string = this.preferences.getString(cacheKey(scope), null);
        if (string == null) {
            return null;
        }
        return decrypt(string);
    }

    @Override // com.zalrono.sdk.ZalronoRuntimeCredentialStore
    public void save(ZalronoRuntimeCredentialScope scope, String credentialsJson) {
        // encrypt runs before putString, so if it throws, nothing is written and the previous
        // entry stays. apply writes to disk asynchronously.
        this.preferences.edit().putString(cacheKey(scope), encrypt(credentialsJson)).apply();
    }

    public ZalronoAndroidRuntimeCredentialStore(Context context, String preferencesName, String keyAlias, int mask, DefaultConstructorMarker marker) {
        // Default-argument constructor: bit 2 of mask replaces preferencesName and bit 4 replaces
        // keyAlias with the built-in names.
        this(context, (mask & 2) != 0 ? "zalrono_sdk_runtime_credentials" : preferencesName, (mask & 4) != 0 ? "zalrono_sdk_runtime_credentials_v1" : keyAlias);
    }

    public ZalronoAndroidRuntimeCredentialStore(Context context) {
        // Mask 6 sets both bits, so both built-in names apply.
        this(context, null, null, 6, null);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as is. The
        // RuntimeException return type exists only so callers can write throw rethrow(e).
        throw (T) thrown;
    }
}
