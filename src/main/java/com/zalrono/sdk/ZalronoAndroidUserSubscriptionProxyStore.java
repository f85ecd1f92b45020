/*
 * Persists one subscription proxy configuration JSON string in a private SharedPreferences file,
 * encrypted with an AES-GCM key from the Android Keystore. Unlike the per-scope credential store,
 * save, load and clear all use the single preference key "config", so each save overwrites the
 * previous configuration. The stored value is a JSON object carrying version, IV and ciphertext.
 * load returns null both when nothing is stored and when decryption fails.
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
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

public final class ZalronoAndroidUserSubscriptionProxyStore implements ZalronoUserSubscriptionProxyStore {

    private static final String CIPHERTEXT_FIELD = "ciphertext";

    private static final String IV_FIELD = "iv";
    /**
     * The only preference key this store writes, so one file holds at most one configuration.
     */
    private static final String STORAGE_KEY = "config";

    private static final String VERSION_FIELD = "v";
    private final SharedPreferences preferences;

    private final String keyAlias;

    private final String preferencesName;

    public ZalronoAndroidUserSubscriptionProxyStore(Context context, String preferencesName, String keyAlias) {
        this.preferencesName = preferencesName;
        this.keyAlias = keyAlias;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(preferencesName, 0);
        this.preferences = sharedPreferences;
    }

    private final String base64(byte[] bytes) {
        // Flag value 11 is URL_SAFE | NO_WRAP | NO_PADDING; unbase64 decodes with the same flags.
        String encoded = Base64.encodeToString(bytes, 11);
        return encoded;
    }

    // Returns null when the stored entry cannot be read or decrypted.
    private final String decrypt(String encryptedJson) {
        try {
            JSONObject json = new JSONObject(encryptedJson);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKey secretKey = getOrCreateSecretKey();
            String ivBase64 = json.getString(IV_FIELD);
            // Mode 2 is Cipher.DECRYPT_MODE with a 128-bit tag. A tag mismatch, a missing field or
            // bad Base64 all throw, and the catch turns that into null.
            cipher.init(2, secretKey, new GCMParameterSpec(128, unbase64(ivBase64)));
            String ciphertextBase64 = json.getString(CIPHERTEXT_FIELD);
            byte[] plaintext = cipher.doFinal(unbase64(ciphertextBase64));
            return new String(plaintext, Charsets.UTF_8);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private final String encrypt(String configJson) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Mode 1 is Cipher.ENCRYPT_MODE with no IV given. The randomized key makes the cipher
            // choose a new IV for each call, which getIV reads back below.
            cipher.init(1, getOrCreateSecretKey());
            byte[] bytes = configJson.getBytes(Charsets.UTF_8);
            byte[] ciphertext = cipher.doFinal(bytes);
            // Produces {"v":1,"iv":"...","ciphertext":"..."}; decrypt ignores v.
            String json = new JSONObject().put(VERSION_FIELD, 1).put(IV_FIELD, base64(cipher.getIV())).put(CIPHERTEXT_FIELD, base64(ciphertext)).toString();
            return json;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Runs on every encrypt and decrypt. It generates a new key only when keyAlias holds no secret
     * key, after which older stored configurations decrypt to null.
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
        // Purpose value 3 permits both encryption and decryption. The block mode and padding match
        // the cipher transformation used above.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(this.keyAlias, 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true).build();
        keyGenerator.init(spec);
        SecretKey generatedKey = keyGenerator.generateKey();
        return generatedKey;
    }

    private final byte[] unbase64(String value) {
        byte[] decoded = Base64.decode(value, 11);
        return decoded;
    }

    @Override // com.zalrono.sdk.ZalronoUserSubscriptionProxyStore
    public void clear() {
        this.preferences.edit().remove(STORAGE_KEY).apply();
    }

    @Override // com.zalrono.sdk.ZalronoUserSubscriptionProxyStore
    public String load() {
        // An absent entry returns null before any keystore access.
        String string = this.preferences.getString(STORAGE_KEY, null);
        if (string == null) {
            return null;
        }
        return decrypt(string);
    }

    @Override // com.zalrono.sdk.ZalronoUserSubscriptionProxyStore
    public void save(String configJson) {
        // If encrypt throws, no edit is applied and the old configuration remains; apply commits
        // asynchronously.
        this.preferences.edit().putString(STORAGE_KEY, encrypt(configJson)).apply();
    }

    public ZalronoAndroidUserSubscriptionProxyStore(Context context, String preferencesName, String keyAlias, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask selects the default file name and bit 4 the default key alias, ignoring
        // the passed values.
        this(context, (mask & 2) != 0 ? "zalrono_sdk_user_subscription_proxy" : preferencesName, (mask & 4) != 0 ? "zalrono_sdk_user_subscription_proxy_v1" : keyAlias);
    }

    public ZalronoAndroidUserSubscriptionProxyStore(Context context) {
        // Mask 6 applies both defaults.
        this(context, null, null, 6, null);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast throws the caller's exception unchanged; the return type only lets call
        // sites use throw.
        throw (T) thrown;
    }
}
