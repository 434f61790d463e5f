#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, builds the resource table and R
# classes with aapt2, and copies src/main/java less the files of build-exclude.txt to target/java-src.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/res-build $T/generated-sources/r

# AARs: classes into target/classes, resources compiled for the link below.
inputs=() last=() packages=()
for a in $T/aar/*.aar; do
    d=${a%.aar}
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        aapt2 compile --dir "$d/res" -o "$d/res.zip"
        # Overlays in dependency order: support-compat first, appcompat (which overrides it) last.
        case "$d" in *support-compat*) inputs=(-R "$d/res.zip" "${inputs[@]}") ;;
            *appcompat*) last=(-R "$d/res.zip") ;; *) inputs+=(-R "$d/res.zip") ;; esac
        packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done

# The app's R ids keep the values that com.m4399.gamecenter.shell.R gives them.
awk '/static final class/ {type=$5} /static final int/ {split($5, kv, "="); sub(/;.*/, "", kv[2]);
     print "com.m4399.gamecenter.shell:" type "/" kv[1] " = " kv[2]}' \
    src/main/java/com/m4399/gamecenter/shell/R.java > $T/res-build/ids.txt

aapt2 compile --dir src/main/res -o $T/res-build/app.zip
extra=$(IFS=:; echo "${packages[*]}:$(tr '\n' ':' < build/r-packages.txt)")
rm -rf $T/generated-sources/r/*
aapt2 link -o $T/res.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
    --package-id 0x7e --allow-reserved-package-id --stable-ids $T/res-build/ids.txt \
    --auto-add-overlay --java $T/generated-sources/r --extra-packages "${extra%:}" \
    "${inputs[@]}" "${last[@]}" -R $T/res-build/app.zip

# Sources: src/main/java less the exclude list.
rm -rf $T/java-src; mkdir -p $T/java-src
cp -r src/main/java/. $T/java-src/
grep -v '^\s*\(#\|$\)' build-exclude.txt | sed 's|^src/main/java/||' | (cd $T/java-src && xargs -r -d '\n' rm -f)
