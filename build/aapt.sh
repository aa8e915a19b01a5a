#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into $1 and puts their classes into $2.
# With $3..$5 given it also runs Debian's aapt over the app's resources and the AARs' ones:
# R.java into $3, linked against the framework APK $4, the resource APK into $5.
set -euo pipefail
aars=$1 classes=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$classes"
res_args=() packages=()
for aar in $(find "$aars" -name '*.aar' 2>/dev/null | sort); do
  dir=${aar%.aar}-unpacked
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # aapt v1 does not know <id name="x"/> in res/values.
    if [ -d "$dir/res/values" ]; then
      sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' "$dir"/res/values/*.xml
    fi
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
[ $# -ge 5 ] || exit 0
rdir=$3 framework=$4 apk=$5
mkdir -p "$rdir"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$framework" -J "$rdir" -F "$apk"
