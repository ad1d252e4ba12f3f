#!/usr/bin/env bash
# Packs the Android resources with Debian's aapt and lays out the unpacked AARs:
# each AAR's classes.jar goes into the classes, its res/ into aapt, and R is generated for
# com.mirilin.xinji and every library package. Also writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/robolectric/com/android/tools"
res_args=(-S "$root/src/main/res")
packages=()
unzip_classes() { # exit 11: the jar has no META-INF to leave out
  [ -f "$1/classes.jar" ] || return 0
  unzip -qo "$1/classes.jar" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]
}
for file in "$target"/aar-files/*.aar; do
  name=$(basename "$file" .aar)
  aar="$target/aars/$name"
  [ -d "$aar" ] || { mkdir -p "$aar" && unzip -qo "$file" -d "$aar"; }
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  # Robolectric's androidx.test classes go on the test class path only
  case "$pkg" in androidx.test*) unzip_classes "$aar" "$target/robolectric"; continue;; esac
  unzip_classes "$aar" "$target/classes"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then res_args+=(-S "$aar/res"); fi
  packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$root/src/main/assets" \
  -I "$fw" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
# the project holds its own com.mirilin.xinji.Manifest
rm -f "$target/generated-sources/r/com/mirilin/xinji/Manifest.java"
cat > "$target/robolectric/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.mirilin.xinji
PROPS
# the service stand-in's TLS key and certificate for the hosts in com.privaro.Urls; the tests trust it
[ -f "$target/servicestub.p12" ] || keytool -genkeypair -keystore "$target/servicestub.p12" -storetype PKCS12 \
  -storepass servicestub -alias servicestub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.service.example \
  -ext SAN=dns:api.service.example,dns:apitest.service.example 2>/dev/null
