#!/usr/bin/env bash
# Build step (generate-sources): copies src/main/java minus build/excluded.txt to target/src-built,
# unpacks AAR classes onto the class path, makes R.java and the resources apk with aapt, and builds
# the api-keys native stand-in.
set -eu
B=$1; T=$2; R=$3
OUT=$T/classes; TOUT=$T/test-classes

# 1. sources not on the exclusion list
rm -rf "$T/src-built"; mkdir -p "$T/src-built"
(cd "$B/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./#src/main/java/#') \
  | grep -vxF -f <(grep -v '^#' "$B/build/excluded.txt" | sed '/^$/d') | sed 's#^src/main/java/##' \
  | (cd "$B/src/main/java" && xargs -r -d '\n' cp --parents -t "$T/src-built")

# 2. AAR classes into target/classes (test-only AARs into test-aar-classes)
rm -rf "$T/aars"; mkdir -p "$T/aars" "$T/kotlin-classes" "$T/test-aar-classes" "$OUT" "$TOUT/com/android/tools" "$R"
for f in "$T"/aar-files/*.aar; do
  d=$T/aars/$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -q -o "$j" -d "$OUT"; fi; done
done
for f in "$T"/test-aar-files/*.aar; do
  if [ -e "$T/aar-files/$(basename "$f")" ]; then continue; fi
  rm -rf "$T/test-aar-files/x"; unzip -q -o -j "$f" classes.jar -d "$T/test-aar-files/x"
  unzip -q -o "$T/test-aar-files/x/classes.jar" -d "$T/test-aar-classes"
done

# 3. aapt1 fixes on library res, then R for the app and every library package
find "$T/aars" -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
find "$T/aars" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g; s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g; s#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' {} +
S=""; P=""
for d in "$T"/aars/*/; do
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then P="$P:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"; fi
done
P=$(echo "$P" | sed 's/^://')
A=""; if [ -d "$B/src/main/assets" ]; then A="-A $B/src/main/assets"; fi
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 34 \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" $S $A \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$R" --extra-packages "$P:co.valmera.app" -F "$T/resources.ap_"
# the code also names the app's R as co.valmera.app.R and as its alias co.valmera.app.ViewIds
sed -e 's/^public final class R {/public final class ViewIds {/' "$R/co/valmera/app/R.java" > "$R/co/valmera/app/ViewIds.java"
# ViewIds also holds the ids themselves, and as ViewIds.Id, the other forms the code uses
IDS=$(sed -n '/^    public static final class id {/,/^    }/p' "$R/co/valmera/app/R.java")
{ sed '$d' "$R/co/valmera/app/ViewIds.java"; echo "$IDS" | sed '1d;$d'; echo "$IDS" | sed 's/class id {/class Id {/'; echo '}'; } > "$R/ViewIds.tmp"
mv "$R/ViewIds.tmp" "$R/co/valmera/app/ViewIds.java"
# and its ids as co.valmera.app.AppResources.ViewIds
{ echo 'package co.valmera.app; public final class AppResources {'
  sed -n '/^    public static final class id {/,/^    }/p' "$R/co/valmera/app/R.java" | sed 's/class id {/class ViewIds {/'; echo '}'; } > "$R/co/valmera/app/AppResources.java"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" co.valmera.edut > "$TOUT/com/android/tools/test_config.properties"

# 4. native stand-in of the api-keys library
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p "$T/native"
gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o "$T/native/libapi-keys.so" "$B/stubs/native/api-keys.c"
