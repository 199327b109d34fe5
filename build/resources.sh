#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt2, run by Maven (generate-sources):
# unpacks each AAR's classes where javac, kotlinc and surefire see them, links the app's and the
# libraries' resources into target/resources.ap_ with R.java's ids kept, writes an R class for each
# library package, and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/flat $T/rtxt $T/generated-sources/r
mkdir -p $T/aar $T/flat $T/rtxt $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

main=$(tr ':' '\n' < $T/aars-main.txt)
# Maven lists each library before the ones it brings in: reversed, a library overlays what it brings.
libs=()
for aar in $( (tr ":" "\n" < $T/aars-test.txt; echo) | tac); do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -q -o "$aar" -d "$dir"
    dest=$T/test-classes
    if grep -qxF "$aar" <<<"$main"; then
        dest=$T/classes
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            aapt2 compile --dir "$dir/res" -o $T/flat/$name.zip
            libs+=(-R $T/flat/$name.zip)
        fi
        if [ -s "$dir/R.txt" ]; then
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            cat "$dir/R.txt" >> $T/rtxt/$pkg
        fi
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $dest
    done
done

# R.java's numbers, as "ru.velmemex.zdrava:type/name = 0x7f..." (a style's "_" stands for ".").
awk '/static final class/ { type = $5 }
     /public static final int [A-Za-z0-9_]+ = [0-9]+;/ && type != "styleable" {
         name = $5; if (type == "style") gsub("_", ".", name)
         printf "ru.velmemex.zdrava:%s/%s = 0x%08x\n", type, name, $7 }' \
    src/main/java/ru/velmemex/zdrava/R.java > $T/stable-ids.txt

aapt2 compile --dir src/main/res -o $T/flat/app.zip
aapt2 link -o $T/resources.ap_ -I $T/android-all-link.jar --manifest src/main/AndroidManifest.xml \
    --auto-add-overlay "${libs[@]}" -R $T/flat/app.zip --stable-ids $T/stable-ids.txt \
    --output-text-symbols $T/R.txt --no-version-vectors 2> >(grep -v "Unknown chunk type" >&2)

# One R class a library package, with the linked values of its own symbols.
for txt in $T/rtxt/*; do
    pkg=$(basename "$txt")
    out=$T/generated-sources/r/${pkg//.//}
    mkdir -p "$out"
    sort -u -k2,2 -k3,3 "$txt" | awk -v pkg="$pkg" '
        FNR == NR { key = $2 " " $3; $1 = $2 = $3 = ""; final[key] = substr($0, 4); next }
        !(($2 " " $3) in final) { next }
        $2 != type { if (type != "") print "    }"; type = $2; print "    public static final class " type " {" }
        { print "        public static final " $1 " " $3 " = " final[$2 " " $3] ";" }
        END { if (type != "") print "    }"; print "}" }
        BEGIN { print "package " pkg ";\n\npublic final class R {" }' $T/R.txt - > "$out/R.java"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ru.velmemex.zdrava
PROPS
