#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, then runs aapt (R classes and the resource apk Robolectric loads) and aidl.
set -euo pipefail
T=$1
cd "$(dirname "$0")/.."
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/generated-sources/aidl"
RES=()
PKGS=
for a in "$T"/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    dest=$T/classes; case $n in monitor-*) dest=$T/test-classes ;; esac
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest" -x 'META-INF/*' || true
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/*' || true; done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Debian's aapt knows <item type="id"> but not the newer <id> tag
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' {} +
    RES+=(-S "$d/res")
    PKGS="${PKGS:+$PKGS:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$PKGS" \
  -F "$T/saleapp.ap_"
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' -print0 | xargs -0 -r -n1 aidl -Isrc/main/aidl -o"$T/generated-sources/aidl"
fi
# the stand-in servers' HTTPS key (host names of build/hosts), and a trust store holding its certificate
KS=$T/standin-keystore.p12; TS=$T/standin-truststore.p12
if [ ! -f "$TS" ]; then
  rm -f "$KS"
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -storetype PKCS12 \
    -ext "SAN=$(awk '{printf "%sdns:%s", (NR>1?",":""), $2}' build/hosts)" -keystore "$KS" -storepass standin -keypass standin
  keytool -exportcert -alias standin -keystore "$KS" -storepass standin -rfc -file "$T/standin.pem"
  keytool -importcert -noprompt -alias standin -file "$T/standin.pem" -keystore "$TS" -storetype PKCS12 -storepass standin
fi
# the native stand-in of the bank-card OCR engine (libBcEngine.so)
bash stubs/native/build.sh "$T/native"
