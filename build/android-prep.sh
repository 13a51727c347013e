#!/bin/bash
# Prepares the Android parts of the Maven build (run by maven-antrun in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aar-files, puts their classes into target/classes,
# runs Debian's aidl over src/main/aidl, and runs aapt once over the app's res and every library's res, making
# every R class, target/resources.ap_ and the test_config.properties that Robolectric reads.
# Usage: build/android-prep.sh <basedir> <app package> [res-only]
set -e
BASE=$(cd "${1:-.}" && pwd)
PKG=${2:-com.lanratra.ibraceletplus.aigoband}
T=$BASE/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/generated-sources/aidl" "$T/robolectric-config/com/android/tools"

if [ "$3" != res-only ]; then
  for aar in "$T"/aar-files/*.aar; do
    [ -e "$aar" ] || continue
    d="$T/aar/$(basename "$aar" .aar)"
    if [ ! -f "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -qo "$aar" -d "$d"
      [ -d "$d/res" ] && python3 "$BASE/build/fix-aar-res.py" "$d/res"
      touch "$d/.done"
    fi
    # once per AAR into target/classes (its mark goes with that folder)
    mark="$T/classes/.aar-$(basename "$d")"
    if [ ! -f "$mark" ]; then
      for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
      done
      touch "$mark"
    fi
  done
  # the server stand-in's TLS certificate for the hosts of its hosts file; tests trust it (surefire argLine)
  HOSTS="$BASE/stubs/server/hosts"
  if [ ! -f "$T/stub-tls.jks" ] || [ "$HOSTS" -nt "$T/stub-tls.jks" ]; then
    SAN=$(awk '!/^#/ && NF > 1 {printf ",dns:%s", $2}' "$HOSTS")
    rm -f "$T/stub-tls.jks"
    keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
      -ext "SAN=${SAN#,}" -keystore "$T/stub-tls.jks" -storepass changeit -keypass changeit
  fi
  if [ -d "$BASE/src/main/aidl" ]; then
    rm -rf "$T/generated-sources/aidl"; mkdir -p "$T/generated-sources/aidl"
    find "$BASE/src/main/aidl" -name '*.aidl' | while read -r f; do
      if grep -qE '^\s*(oneway\s+)?interface\s' "$f"; then
        aidl -I"$BASE/src/main/aidl" -o"$T/generated-sources/aidl" "$f"
      fi
    done
  fi
fi

# aapt: the app's res first (priority), then every library's res
RES=(-S "$BASE/src/main/res")
EXTRA=""
for d in "$T"/aar/*/; do
  [ -d "$d/res" ] || continue
  RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && EXTRA="$EXTRA:$p"
done
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -rf "$T/generated-sources/r" "$T/resources.ap_"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "${EXTRA#:}" \
  -F "$T/resources.ap_" 2>&1 | grep -v -e 'nothing matches overlay file' -e '^\s*$' || true
[ -f "$T/resources.ap_" ] || { echo "aapt failed"; exit 1; }

cat > "$T/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
