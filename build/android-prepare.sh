#!/bin/bash
# Android build steps that Maven lacks: the AARs' classes onto the class path, R and the resource
# apk from Debian's aapt, com.funpoker.app.BuildConfig, and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/android
rm -rf "$T/aar" "$T/aar-res" "$GEN" "$T/classes"; mkdir -p "$T/aar"
for f in "$T"/aar-files/*.aar; do unzip -qo "$f" -d "$T/aar/$(basename "$f" .aar)"; done
mkdir -p "$T/classes" "$T/aar-res" "$GEN/com/funpoker/app" "$T/test-classes/com/android/tools"

RES_ARGS=() PACKAGES=()
for aar in "$T"/aar/*/; do
  name=$(basename "$aar")
  if [ -f "$aar/classes.jar" ]; then unzip -qo "$aar/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  # Kotlin finds an AAR's top-level functions (lifecycleScope, ...) through its .kotlin_module
  if [ -f "$aar/classes.jar" ]; then unzip -qo "$aar/classes.jar" 'META-INF/*.kotlin_module' -d "$T/classes" 2>/dev/null || [ $? = 11 ]; fi
  PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  [ -d "$aar/res" ] || continue
  cp -r "$aar/res" "$T/aar-res/$name"
  rm -rf "$T/aar-res/$name/values-v31"   # API 31 attributes that framework-res 29 lacks
  # aapt 1 wants <item type="id"> where some AARs write <id>
  find "$T/aar-res/$name" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  RES_ARGS+=(-S "$T/aar-res/$name")
done

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I "$FRAMEWORK" -J "$GEN" -F "$T/resources.ap_" --extra-packages "$EXTRA"

{
  echo "package com.funpoker.app;"; echo; echo "public final class BuildConfig {"
  grep -vE '^\s*(#|$)' build/buildconfig.properties | while IFS= read -r line; do
    type=${line%% *}; rest=${line#* }; name=${rest%%=*}; var=BUILDCONFIG_$name; value=${!var-${rest#*=}}
    [ "$type" = String ] && value="\"$value\""
    echo "  public static final $type $name = $value;"
  done
  echo "}"
} > "$GEN/com/funpoker/app/BuildConfig.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.funpoker.app
PROPS

# The native stand-in of the proxy SDK (stubs/zalrono_sdk_ffi, loaded through JNA from target/native),
# and the key and certificate of the https stand-ins (the native stand-in trusts the .pem through
# SSL_CERT_FILE, which surefire sets).
mkdir -p "$T/native"
gcc -shared -fPIC -O2 -pthread -o "$T/native/libzalrono_sdk_ffi.so" stubs/zalrono_sdk_ffi/zalrono_sdk_ffi.c -ldl
if [ ! -f "$T/native/stub-tls.pem" ]; then
  KEYTOOL=${JAVA_HOME:+$JAVA_HOME/bin/}keytool
  "$KEYTOOL" -genkeypair -alias stub -keyalg EC -groupname secp256r1 -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 \
    -validity 3650 -keystore "$T/native/stub-tls.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
  "$KEYTOOL" -exportcert -rfc -alias stub -keystore "$T/native/stub-tls.p12" -storepass changeit -file "$T/native/stub-tls.pem" >/dev/null
fi
