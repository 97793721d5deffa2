#!/usr/bin/env bash
# Build step run by Maven at process-classes (see pom.xml): makes the watch app's APK, which the phone embeds as
# assets/JugglePal-wear-release.apk (phone and watch run the same app, one APK), and packs it into the resource
# package that Robolectric loads. D8 dexes the libraries (cached per pom.xml) and the app's own classes; zipalign
# and apksigner (v4 signing off) sign it with target/signing.jks, whose certificate (target/signing.cer) the host
# gives the installed phone app.  Arguments: <android-all jar> <r8 jar> <file with the runtime class path>
set -euo pipefail
cd "$(dirname "$0")/.."
android_all=$1 r8=$2 runtime=$3
t=target w=target/watch-apk
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$w"
d8() { java -Xmx3g -cp "$r8" com.android.tools.r8.D8 --release --min-api 26 --lib "$android_all" "$@" > "$w/d8.log" 2>&1 || { cat "$w/d8.log"; exit 1; }; }

own=('com/db97531/*' 'com/google/firebase/*' 'com/github/*' 'io/github/*' '*/R.class' '*/R$*.class')
libs=$w/libs-$(cat pom.xml "$runtime" | sha256sum | cut -c1-16)
if [ ! -f "$libs/classes.dex" ]; then
  rm -rf "$w"/libs-* "$w/libs.jar"
  mkdir -p "$libs"
  (cd "$t/classes" && zip -q -r ../watch-apk/libs.jar . -i '*.class' -x "${own[@]}")
  IFS=: read -r -a jars < "$runtime" || true
  d8 --output "$libs" "$w/libs.jar" "${jars[@]}"
fi
rm -rf "$w/app" "$w/dex" "$w/app.jar" "$w"/*.apk
mkdir -p "$w/app" "$w/dex"
(cd "$t/classes" && zip -q -r ../watch-apk/app.jar . -i "${own[@]}")
IFS=: read -r -a jars < "$runtime" || true
cp_args=()
for j in "$w/libs.jar" "${jars[@]}"; do cp_args+=(--classpath "$j"); done
d8 "${cp_args[@]}" --output "$w/app" "$w/app.jar"
cp "$libs"/*.dex "$w/dex/"
cp "$w/app/classes.dex" "$w/dex/classes$(( $(ls "$libs"/*.dex | wc -l) + 1 )).dex"

mapfile -t res_args < "$t/aapt-res-args"
package() { # $1 assets dir, $2 output
  aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" -I "$t/framework-ext/framework-ext.apk" \
    "${res_args[@]}" -A "$1" -F "$2" > "$w/aapt.log" 2>&1 || { cat "$w/aapt.log"; exit 1; }
}
package src/main/assets "$w/unsigned.apk"
(cd "$w/dex" && zip -q ../unsigned.apk classes*.dex)
zipalign -f 4 "$w/unsigned.apk" "$w/aligned.apk"
if [ ! -f "$t/signing.jks" ]; then
  keytool -genkeypair -keystore "$t/signing.jks" -storepass jugglepal -keypass jugglepal -alias jugglepal \
    -keyalg RSA -keysize 2048 -validity 10000 -dname "CN=JugglePal" > /dev/null 2>&1
fi
keytool -exportcert -keystore "$t/signing.jks" -storepass jugglepal -alias jugglepal -file "$t/signing.cer" > /dev/null 2>&1
rm -rf "$t/assets"
cp -r src/main/assets "$t/assets"
apksigner sign --ks "$t/signing.jks" --ks-pass pass:jugglepal --v4-signing-enabled false \
  --out "$t/assets/JugglePal-wear-release.apk" "$w/aligned.apk"
package "$t/assets" "$t/jugglepal.ap_"
