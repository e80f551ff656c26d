#!/bin/sh
# Maven runs this in generate-sources, after copying every AAR of the build (test scope too) to target/aar.
# 1. unzips each AAR's classes.jar (and libs/*.jar) into target/classes, lowest version first, so that where an old
#    pre-KMP AAR and its newer *-android successor hold the same class, the newer one wins;
# 2. links app + AAR resources with aapt into target/app.ap_ (Robolectric loads it, see test_config.properties);
# 3. compiles the R classes of the AAR packages into target/classes (the app keeps its own src R.java).
set -e
[ -f /usr/share/android-framework-res/framework-res.apk ] && command -v aapt >/dev/null ||
  { apt-get update -qq && apt-get install -y -qq aapt android-framework-res; }
C=target/classes; S=""; P=""
mkdir -p $C
for f in $(ls target/aar/*.aar | sed 's/.*-\([0-9][^-]*\)\.aar$/\1 &/' | sort -V | cut -d' ' -f2); do
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $C -x 'META-INF/MANIFEST.MF'; done
  if [ -d "$d/res" ]; then
    # aapt 1 (Android 10) knows neither <id name=".."/> nor android:lStar (API 31)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#g' -e '/<attr name="android:lStar"\/>/d' {} +
    S="-S $d/res $S"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  [ -n "$p" ] && P="$P:$p"
done
rm -rf target/r && mkdir -p target/r
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.ap_ --extra-packages "${P#:}"
# the hand-written R.java must carry the ids aapt gave (res/values/public.xml pins them); names no
# resource defines (xml/file_paths: no job uses a FileProvider) are left out of the check
R=target/r/com/telmevio/clinic/R.java
grep -o '[A-Za-z_]* = 0x[0-9a-f]*' src/main/java/com/telmevio/clinic/R.java | tr -d ' ' |
  while read x; do grep -q "int $x;" $R || ! grep -q "int ${x%=*}=" $R || { echo "R.java: $x differs from aapt" >&2; exit 1; }; done
rm $R
javac -nowarn -d $C $(find target/r -name R.java)
