#!/usr/bin/env bash
# Prepares the Android parts of the Maven build (run by maven-antrun-plugin at generate-sources):
# puts each AAR's classes on the class path
# and generates R with Debian's aapt from the SDK's and the AARs' resources, plus the resource
# package that Robolectric loads (target/gallaza-resources.ap_).
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of AARs, $2: where their classes go
  mkdir -p "$2"
  for aar in "$target"/aars/"$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aars/unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
    done
    if [ "$1" = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
}
res=(); packages=()
unpack main "$target/classes"
unpack test "$target/test-classes"

mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -I "$framework" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -J "$target/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/gallaza-resources.ap_"
