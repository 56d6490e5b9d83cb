#!/bin/bash
# Build step (run by the pom at initialize): unpacks the AARs that Maven copied to target/aar,
# puts their classes into target/classes, and makes R.java and the resource APK with aapt.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/classes/com/android/tools
res=(-S src/main/res)
[ -d src/main/assets ] && res+=(-A src/main/assets)
pkgs=com.wx45.baiduspeechservice:com.wx45.app.nativeModel
for a in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'
  done
  # support-compat 28 and androidx.core define the same resources (aapt refuses the enum attrs twice): with both
  # present, androidx.core's set serves both R classes (its two old colors are in src/main/res/values/support_compat.xml)
  if [[ "$d" == */com.android.support.support-compat-* ]] && compgen -G "$T/aar/androidx.core.core-*.aar" > /dev/null; then
    :
  elif [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.wx45.app
P
