#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aar/{main,test}: their classes go to $1/classes (main) or
# $1/test-classes (test); then Debian's aapt compiles the app's resources with the main AARs' into
# $1/resources.ap_ and writes the libraries' R classes to $2. The app's R is the committed R.java.
# Robolectric finds the resource apk through com/android/tools/test_config.properties.
set -euo pipefail
out=$1 gen=$2
rm -rf "$out/aars" "$gen"
mkdir -p "$out/aars" "$gen" "$out/classes" "$out/test-classes/com/android/tools"
res=() pkgs=()
for scope in main test; do
  for aar in "$out/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$out/aars/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    classes=$out/classes; [ $scope = main ] || classes=$out/test-classes
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$classes"
    [ $scope = main ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ]; then
      # aapt takes ids only as <item type="id"/> in values.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      res+=(-S "$dir/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F "$out/resources.ap_"
rm "$gen/com/solleto/app/R.java"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.solleto.app\n' \
  "$(realpath "$out/resources.ap_")" "$(realpath src/main/AndroidManifest.xml)" \
  > "$out/test-classes/com/android/tools/test_config.properties"
