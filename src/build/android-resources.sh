#!/usr/bin/env bash
# Unpacks the copied AARs' classes into target/classes (test-only AARs into target/test-classes) and
# packages the app's and the AARs' res with aapt into target/android/resources.ap_ and library R classes.
# Usage: android-resources.sh <basedir> <build directory>
set -euo pipefail
BASEDIR=$1
TARGET=$2
OUT=$TARGET/android
GEN=$TARGET/generated-sources/aapt

rm -rf "$OUT" "$GEN"
mkdir -p "$OUT/aar" "$OUT/extra-res/values" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

unpack() { # $1 = aar file, $2 = class output dir
  local name dir
  name=$(basename "$1" .aar)
  dir=$OUT/aar/$name
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
  if [ -d "$dir/libs" ]; then
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  fi
  return 0
}

MAIN_AARS=()
for f in "$TARGET"/aar-files/main/*.aar; do
  [ -f "$f" ] || continue
  unpack "$f" "$TARGET/classes"
  MAIN_AARS+=("$OUT/aar/$(basename "$f" .aar)")
done
for f in "$TARGET"/aar-files/test/*.aar; do
  [ -f "$f" ] || continue
  [ -f "$TARGET/aar-files/main/$(basename "$f")" ] && continue
  unpack "$f" "$TARGET/test-classes"
done

RES_ARGS=()
RES_DIRS=()
PKGS=()
for dir in "${MAIN_AARS[@]}"; do
  [ -d "$dir/res" ] || continue
  # aapt1 is API 29: drop resource dirs for API 30+ (they name attrs/colors it does not know).
  rm -rf "$dir"/res/*-v3[0-9]*
  # Rewrites aapt2-only syntax that aapt1 rejects: <id>, android: attrs with a format, % dimens.
  for f in "$dir"/res/values*/*.xml; do
    [ -f "$f" ] || continue
    perl -0pi -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
      s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
      s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;
      s/<dimen name="([^"]*)">([0-9.]+%p?)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g' "$f"
  done
  RES_ARGS+=(-S "$dir/res")
  RES_DIRS+=("$dir/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

# aapt1 rejects forward references to ids, so every @+id of the libraries is declared up front.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${RES_DIRS[@]}" | sed 's/@+id\///' | sort -u \
    | sed 's/.*/    <item type="id" name="&"\/>/'
  echo '</resources>'
} > "$OUT/extra-res/values/aar_ids.xml"

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

# The app's res comes first (first -S wins), then the libraries, then the id declarations.
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${RES_ARGS[@]}" -S "$OUT/extra-res" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$OUT/resources.ap_" 2>&1 | { grep -v '^nothing matches overlay file' || true; }
[ -f "$OUT/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }

# The app's R.java is committed, its ids pinned by res/values/public.xml: drop aapt's copy.
rm -f "$GEN/pro/ixveno/app/R.java"
