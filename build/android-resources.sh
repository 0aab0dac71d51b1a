#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) from the project's root.
# - unpacks every AAR that Maven copied to target/aar-files and puts its classes beside ours
#   in target/classes, jetifying the two libraries built on the old support library,
# - makes R (target/generated-sources/r) and the resource package (target/resources.ap_) with
#   Debian's aapt, from src/main/res and the AARs' res, and tells Robolectric where they are,
# - copies the Kotlin files that pom.xml does not exclude (all of them under -Pall) to
#   target/kotlin-sources, where kotlin-maven-plugin compiles them (all of them go to
#   target/kotlin-sources-all, which -Pall compiles after javac to show their errors).
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# 1. library classes
for file in "$target"/aar-files/*.aar; do
  dir="$target/aars/$(basename "$file" .aar)"
  [ -d "$dir" ] && continue
  unzip -qo "$file" -d "$dir"
  python3 build/fix-aar-res.py "$dir"
done
for aar in "$target"/aars/*/; do
  stamp="$aar/.classes-unpacked"
  [ -f "$stamp" ] && continue
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  touch "$stamp"
done

# 1b. material-dialogs and materialprogressbar are built on the old support library; the app's
#     build ran Jetifier on them, so their android.support references become androidx ones here,
#     once, right after their classes were unpacked ($1: Maven's class path, which holds ASM).
if [ ! -f "$target/aars/.jetified" ]; then
  java -cp "${1:?the class path with ASM is the first argument}" build/Jetify.java \
    "$target/classes/com/afollestad/materialdialogs" "$target/classes/me/zhanghai/android/materialprogressbar"
  touch "$target/aars/.jetified"
fi

# 2. resources
res_args=(-S src/main/res)
packages=()
for aar in "$target"/aars/*/; do
  [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
root=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$root/$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.kaixin.zouzou
EOF

# 3. Kotlin files
rm -rf "$target/kotlin-sources" "$target/kotlin-sources-all"
mkdir -p "$target/kotlin-sources" "$target/kotlin-sources-all"
excluded=$(sed -n 's|.*<exclude>\(.*\.kt\)</exclude>.*|\1|p' pom.xml)
(cd src/main/java && find . -name '*.kt' | sed 's|^\./||') | while read -r kt; do
  for dir in kotlin-sources-all kotlin-sources; do
    if [ $dir = kotlin-sources ] && grep -qxF "$kt" <<<"$excluded"; then continue; fi
    mkdir -p "$target/$dir/$(dirname "$kt")"
    cp "src/main/java/$kt" "$target/$dir/$kt"
  done
done
