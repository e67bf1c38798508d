#!/bin/bash
# Unpacks the AARs that Maven copied to target/ and links the Android resources with aapt2.
# Run by exec-maven-plugin in generate-sources: resources.sh <basedir> <target>
set -euo pipefail
B=$1
T=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/res" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # unpack <aar> <classes dir>
    local name dir
    name=$(basename "$1" .aar)
    dir="$T/aar/$name"
    if [ ! -f "$dir.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$1")
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$2" && jar xf "$jar" && rm -rf META-INF); fi
        done
        touch "$dir.done"
    fi
}

packages=com.rallador.rec.sdk
zips=()
for aar in "$T"/aars/*.aar; do
    unpack "$aar" "$T/classes"
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    if [ -d "$dir/res" ]; then
        [ -f "$T/res/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$T/res/$name.zip"
        zips+=(-R "$T/res/$name.zip")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
# AARs that only the tests bring (androidx.test monitor and the like).
for aar in "$T"/test-aars/*.aar; do
    [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

# Outside code replaced in stubs/app keeps its resources there.
rm -f "$T/res/stubs.zip" "$T/res/app.zip"
aapt2 compile --dir "$B/stubs/app/res" -o "$T/res/stubs.zip"
aapt2 compile --dir "$B/src/main/res" -o "$T/res/app.zip"

# The committed R classes keep their numeric ids.
for r in "$B/src/main/java/com/itheima/wheelpicker/R.java" "$B/src/main/java/com/rallador/rec/netlib/R.java"; do
    awk '/static final class/ { type = $5 }
         type != "styleable" && /static final int [A-Za-z_0-9]+ = / {
             v = $7; sub(/;/, "", v)
             if (v !~ /^0x/) v = sprintf("0x%08x", v)
             print "com.rallador.rec:" type "/" $5 " = " v }' "$r"
done > "$T/stable-ids.txt"

aapt2 link -I "$FRAMEWORK" --manifest "$B/src/main/AndroidManifest.xml" --auto-add-overlay \
    "${zips[@]}" -R "$T/res/stubs.zip" -R "$T/res/app.zip" \
    --stable-ids "$T/stable-ids.txt" --java "$T/generated-sources/r" \
    --extra-packages "$packages" -o "$T/app.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.rallador.rec
EOF
