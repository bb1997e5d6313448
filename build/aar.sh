#!/bin/bash
# Puts the AARs' classes on the class path and compiles the resources with Debian's aapt (see README).
# target/aar/main: androidx/material, classes and resources; target/aar/classes-only: classes only;
# target/aar/test: test classes. Writes target/resources.ap_ and one R.java per package.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/x/r
unpack() { # $1: aar, $2: classes dir; echoes the unpacked folder
  local d=$T/aar/x/$(basename "$1" .aar)
  if [[ ! -d $d ]]; then
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
    [[ -f $d/classes.jar ]] && unzip -qo "$d/classes.jar" -d "$2" || true
    # Debian's aapt reads no <id name="x"/> value tag.
    [[ -d $d/res ]] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  echo "$d"
}
res=() pkgs=(com.bralevan.app.android.selfbalancingcar.appbase)
for a in $T/aar/main/*.aar; do
  d=$(unpack "$a" $T/classes)
  [[ -d $d/res ]] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in $T/aar/classes-only/*.aar; do unpack "$a" $T/classes >/dev/null; done
for a in $T/aar/test/*.aar; do unpack "$a" $T/test-classes >/dev/null; done
# Debian's aapt writes every R.java to the same file: one run per package.
for p in "${pkgs[@]}"; do
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I $FW -F $T/resources.ap_ -J $T/aar/x/r --custom-package "$p"
  mkdir -p "$T/generated-sources/r/${p//.//}"
  cp "$T/aar/x/r/${p//.//}/R.java" "$T/generated-sources/r/${p//.//}/R.java"
done
