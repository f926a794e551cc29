#!/usr/bin/env bash
# Build step run by the pom (antrun, generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aars, rewrites the pre-AndroidX ones with Jetifier, puts every classes.jar into
# target/classes and runs aapt for R.java and target/resources.ap_. Argument: Jetifier's classpath.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/jetified
mkdir -p $t/aar $t/jetified $t/classes $t/generated-sources/r

old=()
for f in $t/aars/*.aar; do
    case $(basename "$f") in library-3.4.0.aar|library-circular-*|roundedimageview-*|picasso-*) old+=("$f") ;; esac
done
java -cp "$1" build/Jetify.java $t/jetified "${old[@]}"

for f in $t/aars/*.aar; do
    src=$f
    [ -f $t/jetified/"$(basename "$f")" ] && src=$t/jetified/$(basename "$f")
    unzip -qo "$src" -d $t/aar/"$(basename "$f" .aar)"
done
for j in $t/aar/*/classes.jar $t/aar/*/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*'
done

res=() pkgs=()
for d in $t/aar/*/res; do
    res+=(-S "$d")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$(dirname "$d")"/AndroidManifest.xml | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
