#!/usr/bin/env bash
# The Android part of the build, run by maven-antrun-plugin in generate-sources:
# unpacks the AARs, jetifies the libraries built against the old support library, makes their res acceptable to
# Debian's aapt (v1), links src/main/res with them into R classes and target/resources.ap_, and puts every library
# class on the class path (target/classes; the test-only AARs into target/test-classes).
# usage: android.sh AARS TEST_AARS JARJAR_CLASSPATH   (the lists as Maven's build-classpath prints them)
set -euo pipefail
cd "$(dirname "$0")/.."
AARS=$1; TEST_AARS=$2; JARJAR_CP=$3
T=target
FW=/usr/share/android-framework-res/framework-res.apk
RULES=build/jetifier.rules
# material-dialogs, materialprogressbar, swipelayout
JETIFY=" core-0.9.6.0 library-1.4.2 library-1.2.0 "
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r $T/jetify-out

jetify() { java -cp "$JARJAR_CP" org.pantsbuild.jarjar.Main process "$RULES" "$1" "$2"; }

# Unpacks one AAR into target/aars/<name> (once) and fixes what aapt v1 can't read in its res.
unpack() {
    local aar=$1 name d
    name=$(basename "$aar" .aar); d=$T/aars/$name
    if [ ! -f "$d/.done" ]; then
        rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
        if [ -d "$d/res" ]; then
            rm -rf "$d"/res/*-v3?
            find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e '
                s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
                s/<attr format="[^"]*" name="android:/<attr name="android:/g;
                s/(<attr name="android:[^"]*") format="[^"]*"/$1/g;
                s/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;
            ' {} +
            find "$d/res" -path '*/layout*/*.xml' -exec perl -pi -e 's/="\@id\//="\@+id\//g' {} +
            find "$d/res" -name '*.xml' -exec perl -pi -e '
                s/android\.support\.v7\.widget\.RecyclerView/androidx.recyclerview.widget.RecyclerView/g;
                s/android\.support\.v7\.widget\.AppCompat/androidx.appcompat.widget.AppCompat/g;
                s/android\.support\.v7\.widget\.Toolbar/androidx.appcompat.widget.Toolbar/g;
                s/android\.support\.v7\.widget\.CardView/androidx.cardview.widget.CardView/g;
            ' {} +
        fi
        if [[ "$JETIFY" == *" $name "* && -f "$d/classes.jar" ]]; then
            jetify "$d/classes.jar" "$d/classes-jetified.jar"; mv "$d/classes-jetified.jar" "$d/classes.jar"
        fi
        touch "$d/.done"
    fi
    echo "$d"
}

IFS=: read -r -a AAR_LIST <<< "$AARS"
IFS=: read -r -a TEST_AAR_LIST <<< "$TEST_AARS"
DIRS=(); for a in "${AAR_LIST[@]}"; do [ -n "$a" ] && DIRS+=("$(unpack "$a")"); done
TEST_DIRS=(); for a in "${TEST_AAR_LIST[@]}"; do
    [ -n "$a" ] || continue
    [[ ":$AARS:" == *":$a:"* ]] && continue
    TEST_DIRS+=("$(unpack "$a")")
done

# Library classes onto the class path, once a clean build.
if [ ! -f $T/classes/.libs ]; then
    for d in "${DIRS[@]}"; do
        for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; done
    done
    for j in $T/jetify-in/*.jar; do
        jetify "$j" $T/jetify-out/$(basename "$j"); unzip -qq -o $T/jetify-out/$(basename "$j") -d $T/classes -x 'META-INF/*' 2>/dev/null || true
    done
    for d in "${TEST_DIRS[@]}"; do
        for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d $T/test-classes -x 'META-INF/*' 2>/dev/null || true; done
    done
    touch $T/classes/.libs
fi

# Resources: linked again only when the app's res or manifest changed.
if [ ! -f $T/resources.ap_ ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml src/main/assets -newer $T/resources.ap_ 2>/dev/null | head -1)" ]; then
    RES=(-S src/main/res); PKGS=()
    for d in "${DIRS[@]}"; do
        [ -d "$d/res" ] && RES+=(-S "$d/res")
        if [ -s "$d/R.txt" ]; then
            PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
    ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
    rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" -I $FW \
        --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
    find $T/generated-sources/r -name '*.java' > $T/r-sources.txt
    javac -nowarn -encoding UTF-8 -d $T/classes @$T/r-sources.txt
    # The app inlines R constants: have it compiled again.
    rm -rf $T/maven-status/maven-compiler-plugin/compile
fi
