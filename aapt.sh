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
# The stand-in web server's HTTPS key, and a trust store holding its certificate, which the test
# JVM is given through -Djavax.net.ssl.trustStore (it must exist before the first HTTPS request).
if [ ! -f $out/standin/truststore.p12 ]; then
  mkdir -p $out/standin
  rm -f $out/standin/keystore.p12 $out/standin/standin.cer
  san=SAN=ip:127.0.0.1$(sed 's/^[^ ]* localhost//; s/ /,dns:/g' stubs/standin/hosts)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext "$san" -keystore $out/standin/keystore.p12 -storetype PKCS12 -storepass standin -keypass standin
  keytool -exportcert -alias standin -keystore $out/standin/keystore.p12 -storepass standin \
    -file $out/standin/standin.cer
  keytool -importcert -noprompt -alias standin -file $out/standin/standin.cer \
    -keystore $out/standin/truststore.p12 -storetype PKCS12 -storepass standin
fi
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.weltaza.video
PROPS
