#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (code into the class path,
# res/ for aapt), then links the app's resources with Debian's aapt, writing
# R.java for the app and for every library package, and the .ap_ Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res_args=() packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -qo "$aar" -d "$dir"
  dest="$T/classes"
  case "$name" in monitor-*|espresso-*) dest="$T/test-classes";; esac
  [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -d "$dest" -x 'META-INF/*'; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
app_args=()
[ -d src/main/res ] && app_args+=(-S src/main/res)
[ -d src/main/assets ] && app_args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml "${app_args[@]}" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/app.ap_
android_merged_manifest=src/main/AndroidManifest.xml
android_custom_package=com.my.app
PROPS
