#!/bin/bash
# Run by Maven in generate-sources. Unpacks the AARs that the dependency plugin copied to
# target/aar: their classes go to target/classes (Maven puts no AAR on a class path), their
# resources join the app's in one aapt run, which writes R.java for the app and every AAR's
# package and target/resources.ap_, the binary resources Robolectric loads.
set -e
T=target
rm -rf $T/aar-x
mkdir -p $T/aar-x $T/classes $T/generated-sources/r
res=()
pkgs=()
for aar in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -q -o "$d/classes.jar" -d $T/classes
    fi
    if [ -d "$d/res" ]; then
        # aapt 10 rejects <id name=.../> in values files
        find "$d/res" -path '*values*' -name '*.xml' \
            -exec sed -i 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g' {} +
        res+=(-S "$d/res")
    fi
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $T/generated-sources/r -F $T/resources.ap_
