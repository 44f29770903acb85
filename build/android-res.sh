#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (classes.jar onto the class
# path, res/ for aapt), then runs Debian's aapt: R.java for every package that imports an R, and
# the resource package that Robolectric loads.
set -eu
cd "$(dirname "$0")/.."
aar=target/aar
framework=/usr/share/android-framework-res/framework-res.apk
own=com.galnerex.interactive:com.galnerex.task:com.galnerex.my:com.galnerex.mrouter:com.galnerex.login:com.galnerex.practive:com.ixnevel.corelib:com.ixnevel.mockexam:com.ixnevel.h5:com.ixnevel.dubbing:com.example.ui
mkdir -p target/classes target/test-classes target/generated-sources/r
libs=() extra=$own
for f in "$aar"/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
  # androidx.test:monitor serves Robolectric alone, so it goes with the tests.
  out=target/classes; [ "$(basename "$d")" = monitor ] && out=target/test-classes
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    libs+=(-S "$d/res")
    extra=$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${libs[@]}" --extra-packages "$extra" "${assets[@]}" \
  -J target/generated-sources/r -F target/resources.ap_
# Robolectric reads these keys to find the app's resources and manifest.
mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.galnerex.caidou
PROPS
