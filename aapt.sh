#!/bin/sh
# Build step run by Maven (antrun, generate-sources): puts the classes of every AAR dependency on the
# class path and links the app's resources with theirs through Debian's aapt, which writes the R classes
# and target/resources.ap_ that Robolectric reads.
set -e
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/aar-x $T/generated-sources/r
RES=""
PKGS="com.zaldavan.sdk"
for a in $T/aar/*.aar; do
  n=$(basename "$a" .aar)
  mkdir -p $T/aar-x/$n
  unzip -qo "$a" classes.jar 'res/*' AndroidManifest.xml -d $T/aar-x/$n 2>/dev/null || true
  [ -f $T/aar-x/$n/classes.jar ] && unzip -qo $T/aar-x/$n/classes.jar -x 'META-INF/*' -d $T/classes
  [ -d $T/aar-x/$n/res ] && RES="$RES -S $T/aar-x/$n/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar-x/$n/AndroidManifest.xml | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
for a in $T/aar-test/*.aar; do
  [ -f "$a" ] || continue
  unzip -qo "$a" classes.jar -d $T/aar-x/test
  unzip -qo $T/aar-x/test/classes.jar -x 'META-INF/*' -d $T/test-classes
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
