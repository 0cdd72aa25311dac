#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# copied every AAR to $TARGET/aar-files/<groupId>.<artifactId>.aar.
#  - library classes.jar (+ libs/*.jar) -> $TARGET/classes (javac + surefire see them)
#  - aapt: app res + all library res -> the app's R.java and R.txt, and the binary resource
#    apk that Robolectric loads (test_config.properties); library R classes from R.txt.
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}" "${AAPT:=aapt}" "${FRAMEWORK:?}" "${MAX_RES_VERSION:=30}" "${RES_PRIORITY:=}"

AAR="$TARGET/aar"
OUT="$TARGET/aapt"
GEN="$TARGET/generated-sources/r"
rm -rf "$OUT" "$GEN"
mkdir -p "$OUT/assets" "$GEN" "$TARGET/classes"

# 0. Unpack the AARs copied by maven-dependency-plugin (target/aar-files/<groupId>.<artifactId>.aar).
rm -rf "$AAR"; mkdir -p "$AAR"
for f in "$TARGET"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  unzip -qqo "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$AAR/$n" 2>/dev/null || [ -f "$AAR/$n/AndroidManifest.xml" ]
done
rm -rf "$TARGET/aar-files"   # copied afresh by every build: no stale AAR after a version change

# 0b. Make aapt2-era library res acceptable to aapt 1 (macros, <id>, duplicate styleable attrs).
java "$BASEDIR/src/build/AarResCompat.java" "$AAR"/*/res

# 1. Library classes -> target/classes.
for d in "$AAR"/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] || continue
    # exit 11 = "excluded filename not matched" (jar has no META-INF/module-info): fine
    unzip -qqo "$j" -d "$TARGET/classes" -x 'META-INF/*' 'module-info.class' 2>/dev/null || [ $? -eq 11 ]
  done
done

# 2. Framework stub: attrs newer than the API 29 framework-res.apk that library
#    values/ (not -v31 dirs) declare, e.g. androidx.core >= 1.7 ColorStateListItem android:lStar.
"$AAPT" package -f -x -M "$BASEDIR/src/build/framework-stub/AndroidManifest.xml" \
  -S "$BASEDIR/src/build/framework-stub/res" -F "$OUT/framework-stub.apk"

# 3. Library res dirs in priority order (first wins on duplicates), and their R.txt per package.
ordered=()
for p in $RES_PRIORITY; do [ -d "$AAR/$p" ] && ordered+=("$AAR/$p"); done
for d in "$AAR"/*; do
  skip=; for o in "${ordered[@]}"; do [ "$o" = "$d" ] && skip=1; done
  [ -z "$skip" ] && ordered+=("$d")
done
appPkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASEDIR/src/main/AndroidManifest.xml" | head -1)
res=(); rpkgs=()
for d in "${ordered[@]}"; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$appPkg" ] && [ -s "$d/R.txt" ] && rpkgs+=("$p=$d/R.txt")
done

# 4. aapt: one merged resource table -> the app's R.java + R.txt (all symbols) and the apk.
set +e
"$AAPT" package -f -m --auto-add-overlay \
  --min-sdk-version 21 --target-sdk-version 34 --max-res-version "$MAX_RES_VERSION" \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${res[@]}" \
  -I "$FRAMEWORK" -I "$OUT/framework-stub.apk" \
  --output-text-symbols "$OUT" \
  -J "$GEN" -F "$OUT/resources.ap_" > "$OUT/aapt.log" 2>&1
rc=$?
set -e
# The stub apk makes aapt warn "entry count inconsistent" for every stubbed attr; hide that noise.
grep -v -E 'ResTable_typeSpec entry count inconsistent|is beyond type entryCount|^max res [0-9]+, skipping' "$OUT/aapt.log" >&2 || true
[ $rc -eq 0 ] || { echo "aapt failed ($rc)" >&2; exit $rc; }

# 5. Library R classes: each AAR's R.txt symbols with the merged ids (like AGP does).
java "$BASEDIR/src/build/LibraryR.java" "$OUT/R.txt" "$GEN" "${rpkgs[@]}"

cp "$BASEDIR/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
echo "aapt: $(( ${#res[@]} / 2 )) library res dirs -> $OUT/resources.ap_"
