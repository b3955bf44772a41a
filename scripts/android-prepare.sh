#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (their classes onto the class paths) and makes R and the
# resource apk from src/main/res and the AARs' resources with Debian's aapt.
set -euo pipefail
target=$1
base=$2
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars

unpack() { # list-file classes-dir prefix
    local list=$1 classes=$2 prefix=$3 i=0 aar
    IFS=: read -r -a files < "$list" || true
    mkdir -p "$classes"
    for aar in "${files[@]}"; do
        [ -n "$aar" ] || continue
        i=$((i + 1))
        local dir=$aars/$prefix$i
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
        done
        echo "$aar" > "$dir/.source"
    done
}

if [ ! -f "$aars/.done" ] || [ "$base/pom.xml" -nt "$aars/.done" ]; then
    rm -rf "$aars"
    unpack "$target/aars-main.txt" "$target/classes" m
    unpack "$target/aars-test.txt" "$target/test-classes" t
    touch "$aars/.done"
fi

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$aars"/m*; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -I "$framework" \
    -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

# Kotlin has no exclude list of its own: link the .kt files that the compiler plugin's exclude
# list in pom.xml leaves in
rm -rf "$target/kotlin-sources" && mkdir -p "$target/kotlin-sources"
excluded=$(sed -n 's#.*<exclude>\(.*\.kt\)</exclude>.*#\1#p' "$base/pom.xml")
(cd "$base/src/main/java" && find . -name '*.kt' | sed 's#^\./##') | while read -r kt; do
    grep -qxF "$kt" <<< "$excluded" && continue
    mkdir -p "$target/kotlin-sources/$(dirname "$kt")"
    ln -s "$base/src/main/java/$kt" "$target/kotlin-sources/$kt"
done
