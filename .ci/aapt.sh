#!/usr/bin/env bash
# Puts each unpacked AAR's classes on the class path, then makes R and the resource APK with aapt.
set -euo pipefail
B="$1"; cd "$(dirname "$0")/.."
mkdir -p "$B/classes" "$B/generated-sources/r" "$B/test-classes/com/android/tools"
res=(-S src/main/res); pkgs=com.elnoren.email:com.gartetor.core
for a in "$B"/aars/*.aar; do
  d="${a%.aar}/"
  if [ ! -e "$d.done" ]; then
    unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$B/classes"; done
    touch "$d.done"
  fi
  [ -d "${d}res" ] && res+=(-S "${d}res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -J "$B/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$B/resources.ap_"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$B/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.elnoren.mobile
P
