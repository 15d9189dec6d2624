#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and links every
# resource with Debian's aapt into R classes and the resource apk that Robolectric reads.
# $1: build folder (holds aars/), $2: classes folder, $3: test classes folder.
set -euo pipefail
out=$1 classes=$2 testclasses=$3
base=$(cd "$(dirname "$0")/../.." && pwd)
rm -rf "$out/aar" "$out/gen"
mkdir -p "$out/aar" "$out/gen" "$classes" "$testclasses/com/android/tools"
res=(-S "$base/src/main/res")
packages=com.ralsaren.videoplugin:com.ralsaren.webviewplugin
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    if [ -d "$dir/res" ]; then
        # aapt v1 reads neither <id name=…>, a format on android: attrs, nor @id/ before its +id.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*"[[:space:]]+(name="android:)/<attr \1/g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's/="@id\//="@+id\//g' {} +
        res+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    -J "$out/gen" --extra-packages "$packages" -F "$out/resources.ap_"
echo "android_resource_apk=$out/resources.ap_" > "$testclasses/com/android/tools/test_config.properties"
