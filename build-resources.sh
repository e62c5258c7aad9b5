#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs' classes into target/classes and has
# Debian's aapt make R (the app's and each library's) and the resource package, assets
# included, that Robolectric loads, whose paths it writes to
# com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/assets" "$T/test-classes/com/android/tools"
res_args=(-S src/main/res)
[ -d src/test/res ] && res_args+=(-S src/test/res)
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$T/aar/$name"
  [ -f "$T/aar/$name/classes.jar" ] && unzip -q -o "$T/aar/$name/classes.jar" -x 'META-INF/*' -d "$T/classes"
  [ -d "$T/aar/$name/res" ] && res_args+=(-S "$T/aar/$name/res")
  if [ -s "$T/aar/$name/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$name/AndroidManifest.xml" | head -1)")
  fi
done
for dir in src/main/assets src/test/assets; do
  [ -d "$dir" ] && cp -r "$dir/." "$T/assets/"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -A "$T/assets" -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.galbevia.celeb
PROPS
