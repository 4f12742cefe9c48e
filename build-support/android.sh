#!/usr/bin/env bash
# Puts the classes of the AAR dependencies on the class path (Maven puts no AAR there) and makes
# the R classes and the resource table with Debian's aapt. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-res $GEN
packages=com.valmero.prometronome.pay:com.valmero.prometronome.login:com.valmero.prometronome.baselib:com.mobile.auth
res_args=()
for aar in $T/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$T/classes
  [ -e "$T/aars/main/$name.aar" ] || dest=$T/test-classes
  out=$T/aar-res/$name
  if [ ! -e "$out/.done" ]; then
    rm -rf "$out"; mkdir -p "$out"
    unzip -q -o "$aar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
    [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
    for lib in "$out"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$dest" -x 'META-INF/*' 2>/dev/null || true; done
    # aapt v1 reads neither aapt2's <id name=".."/> nor format= on android: attrs in styleables.
    if [ -d "$out/res" ]; then
      find "$out/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    fi
    touch "$out/.done"
  fi
  if [ "$dest" = $T/classes ] && [ -d "$out/res" ] && [ -s "$out/R.txt" ]; then
    res_args+=(-S "$out/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I $FRAMEWORK -J $GEN -F $T/resources.ap_
