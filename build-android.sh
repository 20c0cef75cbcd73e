#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the AARs' classes on the class path, makes R and the
# resource package with Debian's aapt, builds the native library, and tells Robolectric where
# the resources are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/native
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  tmp=$(mktemp -d)
  (cd "$tmp" && jar xf "$OLDPWD/$aar" classes.jar 2>/dev/null || true)
  if [ -f "$tmp/classes.jar" ]; then (cd $T/classes && jar xf "$tmp/classes.jar"); fi
  rm -rf "$tmp"
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  "${ASSETS[@]}" -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
if [ -d src/main/c ]; then
  gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" $(pkg-config --cflags freetype2) \
    src/main/c/*.c -o $T/native/libDQStageLight.so $(pkg-config --libs freetype2)
fi
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
EOP
