# Runs in generate-sources (pom.xml): unzips the AARs onto the class path, packs the skin packages into
# the assets, then one aapt run
# makes R.java for the app and each AAR package and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
APP=001_valdetra/src/main
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk   # apt-get install aapt android-framework-res
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $APP/AndroidManifest.xml | head -1)

for a in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  [ -f "$a" ] && [ ! -d "${a%.aar}" ] || continue
  unzip -qo "$a" -d "${a%.aar}"
  # AAR values files are written for aapt2; aapt v1 wants <item type="id"> for <id>, and
  # refuses a format on a framework attr (android:...) inside a declare-styleable.
  find "${a%.aar}" -path '*/res/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
done
unjar() { for j in "$1"/classes.jar "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done; return 0; }
mkdir -p "$T/classes" "$T/test-classes"
for d in "$T"/aar/*/;      do unjar "$d" "$T/classes"; done
for d in "$T"/aar-test/*/; do unjar "$d" "$T/test-classes"; done

# assets: the app's own, and the skin packages built from 002_skin01
rm -rf "$T/assets"; mkdir -p "$T/assets"
[ -d $APP/assets ] && cp -r $APP/assets/. "$T/assets/"
[ -f tools/skin.sh ] && bash tools/skin.sh "$T/assets" "$FRAMEWORK"

res=(-S $APP/res); pkgs=(com.android.wm.shell)
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  # an AAR whose R.txt is empty has no R class of its own to read
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M $APP/AndroidManifest.xml -I "$FRAMEWORK" "${res[@]}" -A "$T/assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/$APP/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$APP_PACKAGE
PROPS
