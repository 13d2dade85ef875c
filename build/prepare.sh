#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class paths and compiles the Android resources with aapt:
# R classes for the app and every library package, the resource apk and the test config Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_ID=$(sed -n 's/.*APPLICATION_ID = "\(.*\)";/\1/p' src/main/java/com/belretec/connected/BuildConfig.java)
R_PACKAGES="com.belretec.activity com.belretec.activity.comm.ble com.belretec.activity.comm.m053
 com.belretec.activity.comm.m054 com.belretec.activity.comm.m372 com.belretec.connected.onboarding com.milaro.oauth2"

mkdir -p $T/classes $T/generated-sources/r $T/generated-test-resources/com/android/tools
res_args=(-S src/main/res)
packages=$R_PACKAGES
for aar in $T/aars/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
  fi
  case $(basename "$dir") in androidx.test.*) continue ;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages $pkg"
done
rm -rf $T/classes/META-INF

# the merged manifest: the application id as package, placeholders filled in
sed -e "s/package=\"com.belretec.connected\"/package=\"$APP_ID\"/" -e "s/\${applicationId}/$APP_ID/g" \
  src/main/AndroidManifest.xml > $T/AndroidManifest.xml

stamp=$T/resources.ap_
if [ ! -f $stamp ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer $stamp -print -quit)" ]; then
  ${AAPT:-aapt} package -f -m --auto-add-overlay --no-version-vectors -M $T/AndroidManifest.xml \
    --custom-package com.belretec.connected "${res_args[@]}" -I "$FRAMEWORK" \
    -J $T/generated-sources/r -F $stamp --extra-packages "$(echo $packages | tr ' ' ':')"
fi

cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$stamp
android_custom_package=com.belretec.connected
PROPS
