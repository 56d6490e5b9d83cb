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
  # aapt (v1) knows no <id name=.../> shorthand, and rejects a second definition of an attr with enum or flag
  # values (the support library and androidx.core both define some): later AARs keep a bare reference instead
  for f in "$d"/res/values*/*.xml; do
    [ -f "$f" ] && perl -0pi -e 'BEGIN { open S, "<", "'$T'/aar-x/.attrs"; %s = map { $_, 1 } split /\n/, join "", <S> }
      s{<id name=}{<item type="id" name=}g;
      s{<attr\s[^>]*?name="([^"]+)"[^>/]*>.*?</attr>}{$s{$1} ? "<attr name=\"$1\"/>" : ($n{$1} = $&)}gse;
      END { open S, ">>", "'$T'/aar-x/.attrs"; print S "$_\n" for keys %n }' "$f"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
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
