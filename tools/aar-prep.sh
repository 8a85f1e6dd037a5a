#!/usr/bin/env bash
# Unpacks the AARs Maven resolved onto the class path and runs aapt once: R classes for the app, every AAR
# package and the extra packages, plus target/resources.ap_ that Robolectric reads.
# Arguments: TARGET_DIR BASEDIR APP_PACKAGE EXTRA_PACKAGES(colon-separated)
set -euo pipefail
T=$1; B=$2; APP_PKG=$3; EXTRA=${4:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}; AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aar-prep: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FW" ] || { echo "aar-prep: $FW missing (apt-get install android-framework-res)" >&2; exit 1; }
rm -rf "$T/aar"; mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
unpack() {  # LIST DEST: each AAR in Maven's order -> $T/aar/DEST-NN-name; its classes.jar and libs/*.jar -> DEST
  local list=$1 dest=$2 i=0 aar d j; [ -s "$list" ] || return 0
  for aar in $(tr ':' ' ' < "$list"); do
    i=$((i+1)); d=$T/aar/$(basename "$dest")-$(printf %02d $i)-$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do   # unzip exits 1 on an empty jar
      [ -f "$j" ] && { unzip -qo "$j" -d "$dest" || [ $? -eq 1 ]; }; done
    echo "$d" >> "$T/aar/$(basename "$dest").order"; done; }
unpack "$T/aar-main.txt" "$T/classes"          # javac and surefire both read target/classes
unpack "$T/aar-test.txt" "$T/test-classes"     # androidx.test:monitor and the like, for Robolectric
RES=(-S "$B/src/main/res"); PKGS=()            # app res first: aapt's first -S wins
while read -r d; do
  case "$d" in *-support-compat-*) continue;; esac   # classes only (see pom.xml)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
done < "$T/aar/classes.order"
[ -n "$EXTRA" ] && IFS=: read -ra E <<< "$EXTRA" && PKGS+=("${E[@]}")
EXTRA_ARG=$(printf '%s\n' "${PKGS[@]}" | awk '!seen[$0]++' | paste -sd: -)
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
"$AAPT" package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$EXTRA_ARG" -F "$T/resources.ap_"
