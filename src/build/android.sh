#!/usr/bin/env bash
# Build step for the Android parts that Maven has no plugin for; the pom runs it at generate-sources.
# 0. Gathers the sources to compile into target/src-main (hard links): src/main/java and stubs/,
#    less the files that the pom's build.excluded lists.
# 1. Unpacks every AAR dependency (copied by maven-dependency-plugin into target/aar/) and puts
#    its classes into target/classes, where javac, kotlinc, kapt and the tests find them.
# 2. Makes R.java (package im.maka.wenzy, plus each AAR's own R package) and the resource
#    table with Debian's aapt, from src/main/res, src/main/assets, the manifest and the AARs'
#    resources.
# 3. Writes the test_config.properties that points Robolectric at that resource table.
set -euo pipefail
base=$1; target=$2; frameworkres=$3; excluded=${4:-}
rm -rf "$target/src-main"; mkdir -p "$target/src-main"
for dir in "$base/src/main/java" "$base/stubs"; do
  [ -d "$dir" ] && { cp -al "$dir/." "$target/src-main/" 2>/dev/null || cp -a "$dir/." "$target/src-main/"; }
done
for f in $excluded; do rm -f "$target/src-main/$f"; done
aars=$target/aar; classes=$target/classes; gen=$target/generated-sources/r
mkdir -p "$classes" "$gen"
stamp=$target/aar.stamp
if [ ! -f "$stamp" ] || [ "$base/pom.xml" -nt "$stamp" ]; then
  for aar in "$aars"/*.aar; do
    rm -rf "${aar%.aar}"; unzip -qo "$aar" -d "${aar%.aar}"
  done
  # aapt2 writes ids as <id name=".."/>, which Debian's aapt only reads as <item type="id" ../>.
  find "$aars" -path '*/res/values*/*.xml' -exec sed -i 's#<id name=#<item type="id" name=#g' {} +
  for jar in "$aars"/*/classes.jar "$aars"/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  touch "$stamp"
fi
res=(); packages=()
for dir in "$aars"/*/; do
  case "$dir" in */support-*) ;; *) [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res") ;; esac
  if [ -f "$dir/AndroidManifest.xml" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^$' | paste -sd: -)
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I "$frameworkres" -J "$gen" --custom-package im.maka.wenzy --extra-packages "$extra" \
  -F "$target/resources.ap_"
mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=im.maka.wenzy
PROPS
