#!/usr/bin/env bash
# Unpacks the aars, makes R with Debian's aapt from the app's and the aars' resources, puts the aars'
# classes beside the app's, and writes the file through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")"
t=target
gen=$t/generated-sources/r
config=$t/generated-test-resources/com/android/tools
mkdir -p "$gen" "$config" $t/classes $t/aar-test-classes src/main/assets
for aar in $t/aars/*.aar $t/aars-test/*.aar; do
    rm -rf "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
done
res=(-S src/main/res)
packages=()
for d in $t/aars/*/; do
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
for d in $t/aars-test/*/; do
    unzip -qo "$d/classes.jar" -d $t/aar-test-classes
done
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > "$config/test_config.properties" <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.lanvotor.recordmenstuation
CONFIG
