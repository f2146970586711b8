#!/usr/bin/env bash
# Does what the Android build would: puts the classes of each AAR on the class path (target/classes),
# compiles the app's and the AARs' resources with Debian's aapt into target/android/resources.ap_,
# generates the R classes of the packages that have no committed R file, and tells Robolectric where
# the manifest and the resources are.
set -euo pipefail
base=$1
target=$2
manifest=$base/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk
own_package=com.taptap.sdk.relation

work=$target/android
rm -rf "$work" "$target/generated-sources/aapt"
mkdir -p "$work/res" "$target/classes" "$target/generated-sources/aapt" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aar/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/aar/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 10 reads neither <id name="x"/> in values nor the API 31 attribute android:lStar.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
            -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
        res_args+=(-S "$dir/res")
    fi
    package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$package" ] && packages+=("$package")
done

# Test-only AARs (androidx.test:monitor for Robolectric): classes only, for the tests.
for aar in "$target"/aar/test/*.aar; do
    [ -f "$target/aar/main/$(basename "$aar")" ] && continue
    dir=$work/aar-test/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/aapt" \
    --custom-package "$own_package" --extra-packages "$extra" \
    -F "$work/resources.ap_"

# Library code reads ColorStateListItem_android_lStar: put the attribute (0x01010647) back after
# android:alpha, where the framework sorts it.
python3 - "$target/generated-sources/aapt" <<'EOF'
import pathlib, re, sys
for path in pathlib.Path(sys.argv[1]).rglob("R.java"):
    text = path.read_text()
    m = re.search(r"(public static final int\[\] ColorStateListItem = \{\s*)([^}]*)\}", text)
    if not m or "0x01010647" in m.group(2):
        continue
    ids = [s.strip() for s in m.group(2).split(",") if s.strip()]
    pos = sum(1 for i in ids if i.lower().startswith("0x0101"))
    ids.insert(pos, "0x01010647")
    text = text[:m.start(2)] + ", ".join(ids) + text[m.end(2):]
    def shift(f):
        return f"{f.group(1)}{int(f.group(2)) + 1 if int(f.group(2)) >= pos else f.group(2)};"
    text = re.sub(r"(public static (?:final )?int ColorStateListItem_\w+\s*=\s*)(\d+);", shift, text)
    text = re.sub(r"(public static (?:final )?int ColorStateListItem_android_alpha\s*=\s*\d+;)",
                  r"\1\n    public static final int ColorStateListItem_android_lStar = %d;" % pos, text, count=1)
    path.write_text(text)
EOF

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$work/resources.ap_
android_custom_package=$own_package
EOF
