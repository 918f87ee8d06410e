#!/usr/bin/env bash
# Run by Maven (generate-sources): does what the Android Gradle plugin would do for this library.
# Unpacks every AAR that maven-dependency-plugin copied into $1: its classes go to target/classes,
# its res/ beside ours; then Debian's aapt compiles all resources into R.java (ours and one per
# AAR package) and into a resource package that Robolectric loads.
set -euo pipefail
aars=$1
root=$(cd "$(dirname "$0")" && pwd)
target=$root/target
package=in.evtelix.zabaan.publishersdk
framework=/usr/share/android-framework-res/framework-res.apk

command -v aapt >/dev/null && [ -f "$framework" ] ||
  { echo "aapt and android-framework-res are needed: apt-get install aapt android-framework-res" >&2; exit 1; }

rm -rf "$target/aar-res" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar-res" "$target/generated-sources/r"

res_dirs=(-S "$root/src/main/res")
extra_packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  out=$target/aar-res/$name
  mkdir -p "$out"
  unzip -q -o "$aar" -d "$out"
  [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$target/classes"
  if [ -d "$out/res" ]; then
    # AAR values use syntax that aapt 10 refuses.
    find "$out/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
      -e '/android:lStar/d' {} +
    res_dirs+=(-S "$out/res")
  fi
  if [ -s "$out/R.txt" ]; then
    extra_packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml")")
  fi
done

# A host app's build fills ${applicationId} in; aapt refuses the '$'.
sed "s/\${applicationId}/$package/g" "$root/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$target/AndroidManifest.xml" -I "$framework" "${res_dirs[@]}" \
  --extra-packages "$(IFS=:; echo "${extra_packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$target/AndroidManifest.xml
android_custom_package=$package
EOF
