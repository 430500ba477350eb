# Run by the pom (exec-maven-plugin, phase generate-sources, from the project root) after
# maven-dependency-plugin copied every AAR to target/aar/<scope>/<artifact>-<version>.aar:
#  1. unzips each AAR; its classes.jar (and libs/*.jar) goes into target/classes (compile scope)
#     or target/test-classes (test scope, e.g. Robolectric's androidx.test AARs)
#  2. aapt writes R.java for the app and every compile-scope library with a non-empty R.txt,
#     and the binary resource package target/app.ap_
#  3. writes Robolectric's com/android/tools/test_config.properties onto the test classpath
set -eu
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res="" pkgs=""
for a in $T/aar/*/*.aar; do
  d=${a%.aar}
  rm -rf $d && unzip -qo $a -d $d
  case $d in $T/aar/compile/*) out=$T/classes ;; *) out=$T/test-classes ;; esac
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $out
  done
  [ $out = $T/classes ] || continue
  [ -d $d/res ] && res="$res -S $d/res"
  [ -s $d/R.txt ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n1)"
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $res -I $FW \
  --extra-packages "${pkgs#:}" -J $T/generated-sources/r -F $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n1)
PROPS
