#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies has put every
# AAR of the build into target/aars/<artifactId>.aar. It makes:
#  - the libraries' classes in target/classes (javac and surefire see them from there),
#  - R.java for the app and for every library package (target/generated-sources/r),
#  - target/resources.ap_ (resources, manifest and merged assets) for Robolectric,
#  - target/test-classes/com/android/tools/test_config.properties pointing Robolectric at it.
set -euo pipefail
cd "${1:-.}"
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt2 >/dev/null || { echo "aapt2 missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/aapt2
rm -rf $T/merged-assets && mkdir -p $T/merged-assets
libs=()
pkgs=()
for aar in $T/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aars/$n
  if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$n.aar")
    touch "$d/.unpacked"
  fi
  if [ ! -f "$T/classes/.aar-$n" ] || [ "$d/.unpacked" -nt "$T/classes/.aar-$n" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd $T/classes && jar xf "../../$j")
    done
    rm -f $T/classes/META-INF/MANIFEST.MF
    touch "$T/classes/.aar-$n"
  fi
  if [ -d "$d/res" ]; then
    z=$T/aapt2/$n.zip
    [ -f "$z" ] && [ "$z" -nt "$d/.unpacked" ] || aapt2 compile --dir "$d/res" -o "$z"
    libs+=("$z")
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/merged-assets/
  if [ -s "$d/R.txt" ]; then      # the library's code reads <its package>.R
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/merged-assets/

rm -f $T/aapt2/app.zip
aapt2 compile --dir src/main/res -o $T/aapt2/app.zip
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
# the libraries are the base; the app's resources overlay them (-R: later wins)
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml "${libs[@]}" -R $T/aapt2/app.zip \
  --auto-add-overlay -A $T/merged-assets --java $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -o $T/resources.ap_

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prep: R for $APP_PKG + ${#pkgs[@]} library packages"
