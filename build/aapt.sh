#!/usr/bin/env bash
# generate-sources step: unpacks each AAR that Maven copied into <target>/aar, puts its classes
# into <target>/classes, and runs aapt once over the app's resources and every AAR's, writing R
# for the app's package and each AAR's package, and the resource apk Robolectric loads.
set -euo pipefail
target=$1 framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res") packages=()
for aar in "$target"/aar/*.aar; do
    out="$target/aar-x/$(basename "$aar" .aar)"
    rm -rf "$out" && mkdir -p "$out" && unzip -qo "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then res+=(-S "$out/res"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_custom_package=br.com.elmevan.yzzii
PROPS
