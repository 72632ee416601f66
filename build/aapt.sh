#!/usr/bin/env bash
# Puts the Android libraries' classes into target/classes, builds the resource APK and R (app and libraries) with Debian's aapt, writes BuildConfig as
# Gradle would, and tells Robolectric where the resources are.
# Arguments: <AARs dir> <generated sources dir> <target dir> <framework-res.apk>
set -euo pipefail
aars=$1; gen=$2; target=$3; framework=$4
main=$(cd "$(dirname "$0")/../src/main" && pwd)
mkdir -p "$gen" "$target/test-classes/com/android/tools"
libs=(); pkgs=()
mkdir -p "$target/classes"
for a in "$aars"/*.aar; do
  d=${a%.aar}; m=$d/AndroidManifest.xml
  [ -f "$m" ] || unzip -qo "$a" -d "$d"
  # the test libraries (Robolectric's androidx.test) go on the test class path only
  case $(basename "$a") in androidx.test.*) unzip -qo "$d/classes.jar" -d "$target/test-classes"; continue;; esac
  # as in an APK, the libraries' classes sit beside the app's
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes"
  [ -d "$d/res" ] || continue
  libs+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$main/AndroidManifest.xml" -S "$main/res" "${libs[@]}" -A "$main/assets" \
  -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
mkdir -p "$gen/com/quabemex/bbs"
cat > "$gen/com/quabemex/bbs/BuildConfig.java" <<JAVA
/** Automatically generated file. DO NOT MODIFY */
package com.quabemex.bbs;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.quabemex.bbs";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 75;
  public static final String VERSION_NAME = "1.7.14";
  public static final String[] SNG_LANGS = {"ru", "uk", "be", "kk"};
  public static final boolean CRASHLYTICS_ENABLE = true;
}
JAVA
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.quabemex.bbs
PROPS
