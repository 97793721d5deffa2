#!/usr/bin/env bash
# Build step run by Maven at generate-sources (see pom.xml):
#  1. puts the classes of the AARs that maven-dependency-plugin copied to target/aar/{main,test} on the class paths
#     (target/classes, target/test-classes);
#  2. runs Debian's aapt over the app's and the AARs' resources: R classes to target/generated-sources/aapt and the
#     resource package target/jugglepal.ap_ (assets included) that Robolectric loads;
#  3. tells Robolectric where the manifest and that package are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
stamp=$t/android-prepare.stamp

inputs_newer() {
  [ ! -f "$stamp" ] && return 0
  [ -n "$(find pom.xml tools/android-prepare.sh src/main/AndroidManifest.xml src/main/res src/main/assets -newer "$stamp" 2>/dev/null | head -1)" ]
}
if ! inputs_newer && [ -d "$t/classes/androidx" ]; then exit 0; fi

mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/aar-x"
res_dirs=()
packages=()
extract() { # $1 = aar dir, $2 = class output dir, $3 = keep resources
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$t/aar-x/$name
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
    for lib in "$dir"/libs/*.jar; do
      [ -e "$lib" ] && unzip -q -o "$lib" -d "$2"
    done
    if [ "$3" = yes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 does not know aapt2's <id name="x"/> shorthand.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"( )?/>#<item type="id" name="\1"/>#g' {} +
      res_dirs+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
}
extract "$t/aar/main" "$t/classes" yes
extract "$t/aar/test" "$t/test-classes" no

# Debian's framework-res is API 29: give aapt the API 31 attribute android:lStar that androidx.core uses.
ext=$t/framework-ext
mkdir -p "$ext/res/values"
cat > "$ext/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$ext/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$ext/AndroidManifest.xml" -S "$ext/res" -F "$ext/framework-ext.apk"

gen=$t/generated-sources/aapt
rm -rf "$gen"
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
# tools/build-watch-apk.sh packs the resources again, with the watch APK among the assets.
printf '%s\n' -S src/main/res "${res_dirs[@]}" --extra-packages "$extra" > "$t/aapt-res-args"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I "$framework" -I "$ext/framework-ext.apk" \
  -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  -m -J "$gen" --extra-packages "$extra" -F "$t/jugglepal.ap_" > "$t/aapt.log" 2>&1 || { cat "$t/aapt.log"; exit 1; }
# The app's own R is tracked in src/main/java (res/values/public.xml keeps aapt on its ids).
rm -f "$gen/com/db97531/jugglepal/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/jugglepal.ap_
android_custom_package=com.db97531.jugglepal
PROPS
touch "$stamp"
