#!/usr/bin/env bash
# Unpacks the AAR dependencies into the class folders and makes R and the resource table with aapt.
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
unpack() { # aar folder, class folder
  local aar dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$out/aars/x/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && { unzip -q -o "$jar" -d "$2" -x "META-INF/*" || [ $? -eq 11 ]; }
    done
  done
  return 0
}
unpack "$out/aars/main" "$out/classes"
unpack "$out/aars/test" "$out/test-classes"
res=(-S "$base/src/main/res"); pkgs=()
for aar in "$out"/aars/main/*.aar; do
  dir=$out/aars/x/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$out/generated-sources/aapt"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/aapt" \
  ${extra:+--extra-packages "$extra"} -F "$out/resources.ap_"
