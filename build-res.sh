#!/bin/bash
# Compiles src/main/res with Debian's aapt2 into OUT/resources.ap_, giving every
# resource the id that the committed R.java holds (--stable-ids).
set -e
cd "$(dirname "$0")"
OUT=$1
mkdir -p "$OUT/assets"
awk '/public static final class /{t=$5} t!="styleable" && /public static final int /{sub(/=/," = ");sub(/;/,"");print "org.ixranex.tour:" t "/" $5 " = " $7}' \
  src/main/java/org/ixranex/tour/R.java > "$OUT/ids.txt"
rm -f "$OUT/compiled.zip"
aapt2 compile --dir src/main/res -o "$OUT/compiled.zip"
aapt2 link -o "$OUT/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids "$OUT/ids.txt" "$OUT/compiled.zip"
cp src/main/AndroidManifest.xml "$OUT/AndroidManifest.xml"
