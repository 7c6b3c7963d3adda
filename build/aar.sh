#!/usr/bin/env bash
# Unpacks the AARs that Maven copied ($1) and puts their classes in the class output ($2/classes),
# then runs Debian's aapt over the app's res/ and every AAR's res/: R sources for the app and each
# library package, the resource APK, and the config Robolectric reads to find them.
set -euo pipefail
aars=$1; target=$2; base=$(cd "$(dirname "$0")/.." && pwd)
classes=$target/classes; gen=$target/generated-sources/r
mkdir -p "$classes" "$gen"
res=(-S "$base/src/main/res" -S "$base/stubs/res"); pkgs=com.flyco.tablayout:com.quavidex.baselibrary
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && [ -d "$dir/res" ] && pkgs=$pkgs:$pkg
done
rm -rf "$classes/META-INF"
apk=$target/naantelight.apk
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -J "$gen" -F "$apk"
mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=com.quavidex.naantelight
PROPS
