/*
 * Persists one auth session JSON document, encrypted with an AES-GCM key held in the Android
 * keystore. writeSession validates and normalizes the payload, encrypts it, and atomically
 * replaces a file in the no-backup directory with "<Base64 IV>.<Base64 ciphertext>". readSession
 * reverses this and normalizes again, so callers only receive a document that passed the same
 * checks. getOrCreateKey serves both directions and creates the key on first use, and a blob that
 * cannot be parsed, decrypted or validated is deleted and reported as no session.
 */
package app.bridge;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.AtomicFile;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthSessionStore {
   public final File sessionFile;
   public final AtomicFile atomicFile;

   public AuthSessionStore(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // getNoBackupFilesDir is a directory that Android excludes from automatic backup and
      // restore.
      this.sessionFile = new File(context.getNoBackupFilesDir(), "native-auth-session-v1.bin");
      // Every read and write goes through this wrapper, which either commits a complete new file
      // or leaves the old one in place.
      this.atomicFile = new AtomicFile(this.sessionFile);
   }

   /**
    * Looks the key up by alias and generates one only when no SecretKey is stored there; an entry
    * of any other kind is treated as absent. The key allows only GCM with no padding and requires
    * randomized encryption, so encryption must let the keystore choose the IV, which the caller
    * then reads back with getIV.
    */
   public static SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
         NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
      KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
      keyStore.load(null);
      Key storedKey = keyStore.getKey("lorvevel_native_auth_session_v1", null);
      SecretKey secretKey;
      if (storedKey instanceof SecretKey) {
         secretKey = (SecretKey) storedKey;
      } else {
         secretKey = null;
      }

      if (secretKey != null) {
         return secretKey;
      } else {
         KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
         KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
               "lorvevel_native_auth_session_v1", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
            )
            .setBlockModes("GCM")
            .setEncryptionPaddings("NoPadding")
            .setRandomizedEncryptionRequired(true)
            .build();
         Intrinsics.checkNotNullExpressionValue(spec, "build(...)");
         generator.init(spec);
         SecretKey generated = generator.generateKey();
         Intrinsics.checkNotNullExpressionValue(generated, "generateKey(...)");
         return generated;
      }
   }

   /**
    * Shared by reading and writing. It requires at most 262144 UTF-8 bytes and a version of
    * exactly 1 (a missing version reads as 0 and is rejected). It also requires a trimmed,
    * non-blank token of at most 8192 characters and a user object. It returns new JSON holding
    * only version, token, user and saved_at, so other top-level fields are dropped. Malformed JSON
    * throws JSONException, a missing user throws IllegalStateException, and the other checks throw
    * IllegalArgumentException.
    */
   public static String normalizeAuthSession(String payload) throws JSONException {
      byte[] bytes = payload.getBytes(Charsets.UTF_8);
      Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
      String message;
      if (bytes.length > 262144) {
         message = "auth session payload too large".toString();
         throw new IllegalArgumentException(message);
      } else {
         JSONObject session = new JSONObject(payload);
         if (session.optInt("version") != 1) {
            message = "unsupported auth session version".toString();
            throw new IllegalArgumentException(message);
         } else {
            String token = session.optString("token");
            Intrinsics.checkNotNullExpressionValue(token, "optString(...)");
            token = StringsKt.trim(token).toString();
            if (StringsKt.isBlank(token)) {
               message = "auth session token missing".toString();
               throw new IllegalArgumentException(message);
            } else if (token.length() > 8192) {
               message = "auth session token too large".toString();
               throw new IllegalArgumentException(message);
            } else {
               JSONObject user = session.optJSONObject("user");
               if (user == null) {
                  message = "auth session user missing".toString();
                  throw new IllegalStateException(message);
               } else if (user.has("")) {
                  JSONObject normalized = new JSONObject();
                  normalized.put("version", 1);
                  normalized.put("token", token);
                  normalized.put("user", user);
                  // An existing saved_at is kept; without one, the current time in milliseconds is
                  // stamped.
                  normalized.put("saved_at", session.optLong("saved_at", System.currentTimeMillis()));
                  String result = normalized.toString();
                  Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
                  return result;
               } else {
                  message = "auth session user id missing".toString();
                  throw new IllegalArgumentException(message);
               }
            }
         }
      }
   }

   public final String readSession() {
      AtomicFile atomicFile = this.atomicFile;
      String session = null;
      Object content;
      // The labeled blocks turn any failure to open, read or close, including a missing file, into
      // a Result failure instead of throwing. A missing file and an unreadable file therefore both
      // end up as an empty blob and a null return.
      read: {
         Throwable error;
         failed: {
            BufferedReader reader;
            try {
               FileInputStream stream = atomicFile.openRead();
               Intrinsics.checkNotNullExpressionValue(stream, "openRead(...)");
               reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
            } catch (Throwable e) {
               error = e;
               break failed;
            }

            try {
               content = StringsKt.trim(TextStreamsKt.readText(reader)).toString();
            } catch (Throwable e) {
               try {
                  // closeFinally closes the reader and attaches any close error to the read error
                  // as suppressed, so normally the read error is the one that gets recorded.
                  CloseableKt.closeFinally(reader, e);
               } catch (Throwable closeError) {
                  error = closeError;
                  break failed;
               }

               error = e;
               break failed;
            }

            try {
               CloseableKt.closeFinally(reader, null);
               break read;
            } catch (Throwable e) {
               error = e;
            }
         }

         content = ResultKt.createFailure(error);
      }

      String blob = (String) (content instanceof kotlin.Result.Failure ? null : content);
      if (blob == null) {
         blob = "";
      }

      if (StringsKt.isBlank(blob)) {
         return null;
      }

      try {
         // the blob is "<iv>.<ciphertext>", both Base64
         List parts = StringsKt.split(blob, new char[]{'.'}, false, 2);
         // A limit of 2 cuts at the first dot only, and Base64 output never contains a dot, so a
         // blob in writeSession's format yields exactly two parts.
         if (parts.size() != 2) {
            throw new IllegalArgumentException("invalid auth session blob".toString());
         }

         byte[] iv = Base64.decode((String) parts.get(0), Base64.NO_WRAP);
         byte[] encrypted = Base64.decode((String) parts.get(1), Base64.NO_WRAP);
         Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
         // Mode 2 is Cipher.DECRYPT_MODE and 128 is the GCM tag length in bits, so a changed byte
         // in the IV or ciphertext makes doFinal throw instead of returning altered data.
         cipher.init(2, getOrCreateKey(), new GCMParameterSpec(128, iv));
         byte[] decrypted = cipher.doFinal(encrypted);
         Intrinsics.checkNotNullExpressionValue(decrypted, "doFinal(...)");
         session = normalizeAuthSession(new String(decrypted, Charsets.UTF_8));
      } catch (Exception e) {
         try {
            atomicFile.delete();
         } catch (Throwable deleteError) {
            ResultKt.createFailure(deleteError);
         }
      }

      return session;
   }

   public final void writeSession(String payloadJson) throws IOException, InvalidAlgorithmParameterException,
         InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
         UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
         NoSuchPaddingException, JSONException {
      Intrinsics.checkNotNullParameter(payloadJson, "payloadJson");
      // Normalizing first means an invalid payload throws before any key or file work, leaving the
      // existing file untouched.
      String normalized = normalizeAuthSession(payloadJson);
      Charset charset = Charsets.UTF_8;
      byte[] bytes = normalized.getBytes(charset);
      Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
      // Checked again because normalization can add saved_at and re-serialize, so the output can
      // be longer than the input that passed the first size check.
      if (bytes.length > 262144) {
         String message = "auth session payload too large".toString();
         throw new IllegalArgumentException(message);
      } else {
         Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
         // Mode 1 is Cipher.ENCRYPT_MODE. No IV is passed because the key requires randomized
         // encryption; getIV below returns the IV the keystore chose for this write.
         cipher.init(1, getOrCreateKey());
         byte[] encrypted = cipher.doFinal(bytes);
         String blob = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + '.' + Base64.encodeToString(encrypted, Base64.NO_WRAP);
         File parentFile = this.sessionFile.getParentFile();
         if (parentFile != null) {
            parentFile.mkdirs();
         }

         AtomicFile atomicFile = this.atomicFile;
         // startWrite opens a temporary stream, and the session file is replaced only by
         // finishWrite; failWrite discards the partial data before the exception is rethrown.
         FileOutputStream stream = atomicFile.startWrite();

         try {
            byte[] blobBytes = blob.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(blobBytes, "getBytes(...)");
            stream.write(blobBytes);
            atomicFile.finishWrite(stream);
         } catch (Exception e) {
            atomicFile.failWrite(stream);
            throw e;
         }
      }
   }
}
