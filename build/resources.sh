#!/usr/bin/env bash
# Unpacks the AndroidX AARs, runs Debian's aapt over the app's and the AARs' resources
# (R classes and the resource package), and writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
gen="$target/generated-sources/aapt"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"

unpack() { # $1 = folder of .aar files, $2 = where their classes go
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            # aapt2 syntax that Debian's aapt does not read
            if [ -d "$dir/res/values" ]; then
                sed -i -E 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g;
                           s#(<attr[^>]*name="android:[^"]*")[^>]*format="[^"]*"#\1#g;
                           s#(<attr[^>]*) format="[^"]*"([^>]*name="android:)#\1\2#g' "$dir"/res/values*/*.xml
            fi
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null; fi
        done
    done
}
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

res_args=(-S "$root/src/main/res")
packages=()
for aar in "$target/aars/main"/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")

if ! out=$(aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
        "${res_args[@]}" -A "$root/src/main/assets" -J "$gen" --extra-packages "$extra" \
        -F "$target/resources.ap_" 2>&1); then
    echo "$out" >&2
    exit 1
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.bralano.compassdigital
PROPS
