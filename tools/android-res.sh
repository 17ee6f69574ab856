#!/usr/bin/env bash
# Runs in generate-sources, after maven-dependency-plugin copied the AARs.
# Arguments: the project folder, the build folder (target/ by default).
#  1. puts each unpacked AAR's classes.jar (and libs/*.jar) on the class path:
#     main AARs -> target/classes, test-only AARs -> target/test-classes
#  2. runs Debian's aapt (v1) over app res + every AAR's res: R.java for the app
#     package and for each AAR package that has resources, plus target/resources.ap_
#  3. writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=${1:?basedir}
T=${2:-$BASE/target}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

# unzip every AAR that maven-dependency-plugin:copy-dependencies put in target/aar-files/{main,test}
explode() { # $1 = folder of .aar files, $2 = folder to unzip them into, one sub-folder each
  rm -rf "$2"; mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar); unzip -qo "$a" -d "$2/$n"
  done
}
explode "$T/aar-files/main" "$T/aar"
# aapt2 wrote these AARs; Debian's aapt (v1) does not know the short form <id name="x"/>
find "$T/aar" -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
explode "$T/aar-files/test" "$T/aar-test"

unjar() { # $1 = folder of unpacked AARs, $2 = destination
  mkdir -p "$2"
  local j
  for j in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || [ $? -eq 11 ]   # 11: nothing under META-INF to leave out
  done
}
unjar "$T/aar" "$T/classes"
unjar "$T/aar-test" "$T/test-classes"

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  # an AAR whose R.txt is non-empty has resources its classes refer to through <its package>.R
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(printf "%s\n" "${PKGS[@]}" com.example.thechaekaddinsample | sort -u | paste -sd: -)

mkdir -p "$T/generated-sources/r"
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$T/generated-sources/r" \
  --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
