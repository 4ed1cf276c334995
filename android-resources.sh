#!/usr/bin/env bash
# Maven's generate-sources step: puts the classes of the AARs that Maven copied to target/aar on the
# class paths, and compiles the app's resources with Debian's aapt into target/resources.ap_ and the
# R classes under target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # scope folder, class output folder
    for aar in "$T/aar/$1"/*.aar; do
        name=$(basename "$aar" .aar)
        [ "$1" = test ] && [ -f "$T/aar/main/$name.aar" ] && continue
        dir="$T/aar/unpacked/$name"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
            if [ -d "$dir/res" ]; then
                # aapt v1 reads neither <id name=""/>, nor format= on android: attrs, nor "@id/" that
                # an AAR layout declares.
                find "$dir/res" -name '*.xml' -exec sed -i -E \
                    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                    -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
                find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
            fi
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
    done
}

mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
unpack main "$T/classes"
unpack test "$T/test-classes"

res_dirs=(-S src/main/res -S "$T/aar/unpacked/material-1.4.0/res")
packages=()
for aar in "$T/aar/main"/*.aar; do
    dir="$T/aar/unpacked/$(basename "$aar" .aar)"
    case "$dir" in */material-1.4.0) ;; *) [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res") ;; esac
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        case "$package" in androidx.cardview|androidx.coordinatorlayout) ;; *) packages+=("$package") ;; esac
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_dirs[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
    -F "$T/resources.ap_" -A src/main/assets
