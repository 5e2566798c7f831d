#!/usr/bin/env bash
# Maven runs this in generate-sources, after dependency:list wrote target/aars.txt. It unpacks each
# AAR's classes onto the classpath (test-scoped ones onto the test classpath), then builds the R
# classes and the resource apk of the example app (src/test) with aapt, and tells Robolectric where
# they are through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$framework" ]; then
    if [ "$(id -u)" != 0 ]; then echo "android.sh: install aapt, android-framework-res and unzip" >&2; exit 1; fi
    apt-get update -q && apt-get install -y -q aapt android-framework-res unzip
fi
rm -rf target/aars target/r
mkdir -p target/aars target/r target/classes target/test-classes/com/android/tools
resources=()
packages=()
while IFS=: read -r group artifact type version scope path; do
    [ "$type" = aar ] || continue
    dir=target/aars/$artifact
    unzip -qo "${path%% *}" -d "$dir"
    classes=target/classes
    [ "$scope" = test ] && classes=target/test-classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # aapt v1 rejects <id name="x"/> in values
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
        resources+=(-S "$dir/res")
        packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done < <(sed -E 's/^ +//' target/aars.txt)
manifest=src/test/AndroidManifest.xml
package=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$manifest" | head -1)
aapt package -f -m --auto-add-overlay -M "$manifest" -S src/test/res "${resources[@]}" -I "$framework" \
    -J target/r -F target/example.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/$manifest
android_resource_apk=$PWD/target/example.ap_
android_custom_package=$package
PROPERTIES
