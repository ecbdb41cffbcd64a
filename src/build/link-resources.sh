#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks each AAR that the dependency plugin copied into
# target/aar, puts its classes on the class path (in
# target/classes) and links the app's and the AARs' resources with Debian's aapt, making R for the
# app and for every AAR package, and tells Robolectric where the manifest and resources are.
# Arguments: the project directory and the build directory.
set -euo pipefail
base="$1"
target="$2"
gen="$target/generated-sources/r"
config="$target/generated-test-resources/com/android/tools"
rm -rf "$gen"
mkdir -p "$gen" "$target/classes" "$config"

res_args=(-S "$base/src/main/res")
packages=()
for file in "$target"/aar/*.aar; do
    aar="${file%.aar}/"
    rm -rf "$aar"
    unzip -qo "$file" -d "$aar"

    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -qo "$jar" -d "$target/classes"
        fi
    done
    if [ -d "${aar}res" ] && [ -n "$(ls -A "${aar}res")" ]; then
        res_args+=(-S "${aar}res")
    fi
    package=$(grep -o 'package="[^"]*"' "${aar}AndroidManifest.xml" | head -n 1 | cut -d '"' -f 2)
    packages+=("$package")
done

aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

cat > "$config/test_config.properties" <<PROPERTIES
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dravirio.docentes
PROPERTIES
