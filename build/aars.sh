#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class paths, res/ into aapt) and runs Debian's aapt,
# which makes R for the app and every library package and target/resources.ap_ for Robolectric.
# Called by the pom in generate-sources with the build directory; skips the work when no input changed.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
manifest="$base/src/main/AndroidManifest.xml"
res="$base/src/main/res"
assets="$base/src/main/assets"
stamp="$target/aars.stamp"
out="$target/generated-sources/aapt"
framework=/usr/share/android-framework-res/framework-res.apk

if [ -f "$stamp" ] && [ -f "$target/resources.ap_" ] \
   && [ -z "$(find "$0" "$manifest" "$res" "$target/aars-main.txt" "$target/aars-test.txt" -newer "$stamp" 2>/dev/null | head -n 1)" ]; then
    echo "aars.sh: inputs unchanged"
    exit 0
fi

unpack() { # $1: file with the AAR paths, $2: folder for the unpacked AARs, $3: classes folder
    local n=0 aar
    rm -rf "$2"; mkdir -p "$2" "$3"
    tr ":" "\n" < "$1" | while read -r aar || [ -n "$aar" ]; do
        [ -n "$aar" ] || continue
        n=$((n + 1))
        local dir="$2/$n"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # exit code 11: the jar holds nothing but META-INF
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$3" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
        done
    done
}

unpack "$target/aars-main.txt" "$target/aars" "$target/classes"
unpack "$target/aars-test.txt" "$target/aars-test" "$target/test-classes"

resargs=(-S "$res")
packages=()
for dir in "$target"/aars/*/; do
    [ -d "$dir/res" ] && resargs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
packages+=(com.galrilix.core)
extra=$(IFS=:; echo "${packages[*]}")
assetargs=()
[ -d "$assets" ] && assetargs=(-A "$assets")

rm -rf "$out"; mkdir -p "$out"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" -I "$framework" \
    "${resargs[@]}" "${assetargs[@]}" --extra-packages "$extra" -J "$out" -F "$target/resources.ap_"
# The first commit holds the app's Manifest.java (its permissions), which aapt writes again.
rm -f "$out/com/galrilix/fruitstar/Manifest.java"
touch "$stamp"
