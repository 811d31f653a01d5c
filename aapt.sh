#!/usr/bin/env bash
# Called by the build (generate-sources): Debian's aapt makes R.java and the binary resources
# from src/main/res and the unpacked AARs' res, and writes Robolectric's test_config.properties.
set -eu
cd "$(dirname "$0")"
out=target
mkdir -p $out/aars $out/classes $out/generated-sources/r $out/test-classes/com/android/tools
for aar in $out/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  [ -f $out/aars/$name/AndroidManifest.xml ] || unzip -qo "$aar" -d $out/aars/$name
done
res=(-S src/main/res)
for d in $out/aars/*/res; do
  if [ -n "$(ls -A "$d")" ]; then res+=(-S "$d"); fi
done
# The AARs' classes join the compiled classes (the test-only ones the test classes), since
# Maven puts no AAR on a classpath.
for jar in $out/aars/*/classes.jar; do
  case $jar in
    */monitor/*|*/espresso-idling-resource/*) unzip -qo "$jar" -d $out/test-classes ;;
    *) unzip -qo "$jar" -d $out/classes ;;
  esac
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.v7.cardview:android.support.compat:android.support.coreui:android.support.coreutils:android.support.mediacompat:android.support.fragment:android.support.graphics.drawable:com.bumptech.glide \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $out/generated-sources/r -F $out/resources.ap_
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.weltaza.video
PROPS
