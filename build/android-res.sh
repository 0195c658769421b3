#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (main ones to target/aar-main, all to target/aar-all):
# classes.jar of main AARs into target/classes, of test-only AARs into target/test-classes;
# then runs Debian's aapt over the app's res and every AAR's res, making R.java for the app and
# for each AAR package that has resources, and the resources apk Robolectric loads.
set -euo pipefail
base=$1; target=$base/target
out=$target/aar; gen=$target/generated-sources/r
mkdir -p $out $gen $target/classes $target/test-classes
extra=""; res=""
for f in $target/aar-all/*.aar; do
  n=$(basename "$f" .aar); d=$out/$n
  [ -d $d ] || { mkdir -p $d; (cd $d && unzip -qo "$f"); }
  if [ -f $target/aar-main/$n.aar ]; then dest=$target/classes; else dest=$target/test-classes; fi
  [ -f $d/classes.jar ] && (cd $dest && unzip -qo $d/classes.jar -x 'META-INF/*' 2>/dev/null)
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    extra="$extra:$(grep -oE 'package="[^"]+"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2)"
    res="$res -S $d/res"
  fi
done
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages ${extra#:}} \
  -M $base/src/main/AndroidManifest.xml -A $base/src/main/assets -S $base/src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $gen -F $target/resources.ap_
