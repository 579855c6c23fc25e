#!/usr/bin/env bash
# generate-sources step of pom.xml: puts the androidx AARs' classes on the class path, links the
# resources with Debian's aapt, and writes the list of files that the compilers take in
# (src/main/java less build/kept-out.txt).
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
t="$root/target"
mkdir -p "$t/classes" "$t/test-classes" "$t/aar-x" "$t/gen"
fwres=/usr/share/android-framework-res/framework-res.apk

# 1. Each AAR's classes.jar and libs/*.jar into target/classes (test AARs into target/test-classes).
unpack() { # aar-dir classes-dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"; x="$t/aar-x/$name"
    if [ ! -f "$x/.done" ]; then
      rm -rf "$x"; mkdir -p "$x"; (cd "$x" && unzip -qo "$aar")
      for jar in "$x/classes.jar" "$x"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && unzip -qo "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF')
      done
      touch "$x/.done"
    fi
  done
}
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-classes"

# 2. One resource table for the app and every library, with the app's assets; the libraries' R classes
#    into target/classes.
stamp="$t/gen/.stamp"
if [ ! -f "$stamp" ] || [ -n "$(find "$root/src/main/res" "$root/src/main/assets" "$root/src/main/AndroidManifest.xml" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  rm -rf "$t/gen" "$t/lib-res"; mkdir -p "$t/gen" "$t/lib-res"
  args=(); pkgs=()
  for x in "$t"/aar-x/*/; do
    case "$x" in */aar-x/monitor-*|*/aar-x/espresso-*) continue;; esac
    name="$(basename "$x")"
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      cp -r "$x/res" "$t/lib-res/$name"
      # aapt v1 reads neither aapt2's <id name=".."/> shorthand nor the API 31 android:lStar.
      find "$t/lib-res/$name" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' \
        -e '/<attr name="android:lStar"\s*\/>/d' {} +
      args+=(-S "$t/lib-res/$name")
    fi
    if [ -s "$x/R.txt" ]; then
      pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
  extra="$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)"
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${args[@]}" -A "$root/src/main/assets" -I "$fwres" --extra-packages "$extra" \
    -J "$t/gen" -F "$t/resources.ap_"
  # The app's own R is the checked-in com/vellenex/app/R.java (its ids pinned by res/values/public.xml).
  rm -f "$t/gen/com/vellenex/app/R.java"
  # core's ColorStateListItem lacks android:lStar under aapt v1: point it at the app-namespace lStar.
  for r in $(grep -rl 'ColorStateListItem_lStar' "$t/gen"); do
    grep -q 'ColorStateListItem_android_lStar' "$r" || \
      sed -i -E 's/^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);/&\n\1public static \2int ColorStateListItem_android_lStar=\3;/' "$r"
  done
  find "$t/gen" -name R.java > "$t/gen/r-sources.txt"
  javac -nowarn -encoding UTF-8 -d "$t/classes" @"$t/gen/r-sources.txt"
  mkdir -p "$t/res-merged"; rm -rf "$t/res-merged"/*; (cd "$t/res-merged" && unzip -qo "$t/resources.ap_")
  touch "$stamp"
fi

# 3. Robolectric finds the linked table through test_config.properties.
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$t/res-merged/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.vellenex.app
PROPS

# 4. The files the build takes in.
(cd "$root" && find src/main/java -name '*.kt' -o -name '*.java' | LC_ALL=C sort) > "$t/all-sources.txt"
{ grep -v '^\s*#' "$root/build/kept-out.txt" || true; } | sed '/^\s*$/d' | LC_ALL=C sort > "$t/kept-out.sorted"
LC_ALL=C comm -23 "$t/all-sources.txt" "$t/kept-out.sorted" | sed "s#^#$root/#" > "$t/sources.txt"
{ grep '\.java$' "$t/sources.txt" || true; } | sed "s#^$root/src/main/java/##" > "$t/java-includes.txt"
(cd "$root/stubs" && find . -name '*.java' | sed 's#^\./##') >> "$t/java-includes.txt"
