#!/usr/bin/env bash
# Run by Maven (generate-sources). Needs Debian packages: aapt android-framework-res (aapt2 is in "aapt").
#  1. unzips every AAR that maven-dependency-plugin copied to target/aar-main and target/aar-test;
#     classes.jar + libs/*.jar go into target/aar-main-classes / target/aar-test-classes
#  2. aapt2 compiles app res + every AAR's res, links against framework-res.apk, writes
#     target/generated-sources/r/**/R.java (app package + each AAR package) and target/resources.ap_
#  3. writes com/android/tools/test_config.properties (read by Robolectric) into target/test-classes
set -euo pipefail
base=$1 pkg=$2
t=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
for tool in aapt2 jar keytool; do command -v $tool >/dev/null || { echo "missing $tool (apt-get install aapt android-framework-res)" >&2; exit 1; }; done
[ -f $fw ] || { echo "missing $fw (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$t/aar-x" "$t/aar-main-classes" "$t/aar-test-classes" "$t/aapt-flat" "$t/generated-sources/r"
mkdir -p "$t/aapt-flat" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

# unzip if the machine has it (fast), else the JDK's jar tool
unz() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

overlays=() packages=()
for kind in main test; do
  dest=$t/aar-$kind-classes; mkdir -p "$dest"
  for aar in "$t/aar-$kind"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar) x=$t/aar-x/$(basename "$aar" .aar)
    unz "$aar" "$x"
    for j in "$x/classes.jar" "$x"/libs/*.jar; do
      if [ -f "$j" ]; then unz "$j" "$dest"; fi
    done
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
      aapt2 compile --dir "$x/res" -o "$t/aapt-flat/$name.zip"
      overlays+=(-R "$t/aapt-flat/$name.zip")
    fi
    # androidx.cardview.R is the project's own (src/main/java): no second one, its ids kept below
    if [ -s "$x/R.txt" ] && [ "$name" != cardview-1.0.0 ]; then  # library has resources (own or inherited): it gets an R class
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
done

aapt2 compile --dir "$base/src/main/res" -o "$t/aapt-flat/app.zip"
packages+=(tortafen.octomobsdk)
extra=$(IFS=:; echo "${packages[*]}")
# libraries first, app last: with overlay semantics the last definition wins, as in Gradle's merge
# the ids of the project's own androidx/cardview/R.java stay as they are
awk -v p="$pkg" '/static final class/ {c=$5} /static final int [A-Za-z_]+ = [0-9]+;/ && c != "styleable" {gsub(";","",$7); printf "%s:%s/%s = 0x%08x\n", p, c, $5, $7}' \
  "$base/src/main/java/androidx/cardview/R.java" > "$t/stable-ids.txt"
aapt2 link -o "$t/resources.ap_" -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" --stable-ids "$t/stable-ids.txt" \
  --java "$t/generated-sources/r" --custom-package "$pkg" ${extra:+--extra-packages "$extra"} \
  --auto-add-overlay "${overlays[@]}" -R "$t/aapt-flat/app.zip"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
EOF

# 4. self-signed certificate of the stand-in backend (stubs/backend): its key store and the client trust store in one
ks=$t/backend.jks
# one made before the social networks' API hosts were added is made again
[ -f "$ks" ] && ! keytool -list -v -keystore "$ks" -storepass changeit 2>/dev/null | grep api.twitch.tv >/dev/null && rm -f "$ks"
[ -f "$ks" ] || keytool -genkeypair -keystore "$ks" -storepass changeit -keypass changeit -storetype JKS \
  -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=core.publisher.example \
  -ext SAN=dns:core.publisher.example,dns:auth.publisher.example,dns:misc.publisher.example,dns:api.vk.com,dns:id.twitch.tv,dns:api.twitch.tv,dns:localhost,ip:127.0.0.1 >/dev/null 2>&1
