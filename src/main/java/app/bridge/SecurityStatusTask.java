/*
 * Produces JSON response strings about device security from three shared instances chosen by kind:
 * 0 reports the device public key, 1 ensures a key pair and reports the list of public keys, 2
 * reports the device state, preferring a cached one. invoke simply returns buildResponse. Kinds 1
 * and 2 turn any Exception into an {"ok":false,"error":...} object, while a failure in kind 0, and
 * any Throwable that escapes those catches, is rethrown unchanged through sneakyThrow.
 */
package app.bridge;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.attest.ResponseCallback;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import device.security.DeviceSecuritySdk;
import device.security.SecurityDeviceState;

public final class SecurityStatusTask extends Lambda implements Function0 {
  public final int kind;
  public static final SecurityStatusTask DEVICE_PUBLIC_KEY = new SecurityStatusTask(0);
  public static final SecurityStatusTask KEY_ATTESTATION = new SecurityStatusTask(1);
  public static final SecurityStatusTask DEVICE_STATE = new SecurityStatusTask(2);

  public SecurityStatusTask(int kind) {
    super(0);
    this.kind = kind;
  }

  public final String buildResponse() {
    // Catches whatever the inner handlers leave, including a checked JSONException from put, and
    // hands it to sneakyThrow.
    try {
      switch (kind) {
        case 0: {
          JSONObject json = new JSONObject();
          json.put("ok", true);
          json.put("public_key", DeviceSecuritySdk.getDevicePublicKey());
          String result = json.toString();
          Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
          return result;
        }
        case 1: {
          try {
            // Called before getPublicKeys so the key list is read only after the pair is ensured.
            DeviceSecuritySdk.ensureKeyPair();
            JSONArray keys = new JSONArray();
            Iterator it = DeviceSecuritySdk.getPublicKeys().iterator();
            while (it.hasNext()) {
              // A non-String element fails the cast with ClassCastException, which the catch below
              // reports as ok false.
              keys.put((String) it.next());
            }
            // The callback receives the JSON object before it is serialized, so whatever it adds
            // ends up in the returned string.
            ResponseCallback responseCallback = new ResponseCallback(
              0,
              keys
            );
            JSONObject json = new JSONObject();
            json.put("ok", true);
            responseCallback.invoke(json);
            String result = json.toString();
            Intrinsics.checkNotNullExpressionValue(result, "toString(...)");

            return result;
          } catch (Exception e) {
            String message = e.getMessage();
            // With no exception message the output reads {"ok":false,"error":"getKeyAttestation
            // failed"}.
            if (message == null) {
              message = "getKeyAttestation failed";
            }
            String result = new JSONObject().put("ok", false).put("error", message).toString();
            Intrinsics.checkNotNullExpressionValue(result, "toString(...)");

            return result;
          }
        }
        default: {
          try {
            DeviceSecuritySdk.checkInitialized();
            // The cached state is used when present; loadState runs only when it is null.
            SecurityDeviceState deviceState = DeviceSecuritySdk.cachedState;
            if (deviceState == null) {
              deviceState = DeviceSecuritySdk.loadState();
            }
            ResponseCallback responseCallback = new ResponseCallback(
              1,
              deviceState
            );
            JSONObject json = new JSONObject();
            json.put("ok", true);
            responseCallback.invoke(json);
            String result = json.toString();
            Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
            return result;
          } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) {
              message = "getSecurityDeviceState failed";
            }
            String result = new JSONObject().put("ok", false).put("error", message).toString();
            Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
            return result;
          }
        }
      }
    } catch (Throwable thrown) {
      // sneakyThrow never returns; the throw keyword only gives this path an ending without a
      // return value.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public final Object invoke() {
    // Every kind goes to buildResponse, which does the branching on kind itself.
    switch (kind) {
      case 0:
      case 1:
      default:
        return buildResponse();
    }
  }

  // Rethrows checked exceptions (such as JSONException) unchanged without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so no type check happens and the original throwable object is
    // thrown as is.
    throw (T) thrown;
  }
}
