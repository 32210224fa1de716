#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks each AAR's classes into the class output, makes R and the
# resource package with aapt, and tells Robolectric where they are (test_config.properties).
# Usage: android-resources.sh BUILD_DIR FRAMEWORK_RES_APK   (from the project's base directory)
set -eu
B=$(realpath -m "$1")
FRAMEWORK=$2
mkdir -p "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"
RES=
PKG=

# unpack KIND OUTPUT: the AARs copied to $B/aars/KIND go into $B/OUTPUT; main ones also give resources.
unpack() {
	for a in "$B"/aars/$1/*.aar; do
		d="$B/aars/x/$(basename "$a" .aar)"
		mkdir -p "$d"
		(cd "$d" && jar xf "$a")
		for j in "$d"/classes.jar "$d"/libs/*.jar; do
			if [ -f "$j" ]; then (cd "$B/$2" && jar xf "$j"); fi
		done
		if [ "$1" = main ] && [ -d "$d/res" ]; then
			RES="$RES -S $d/res"
			PKG="$PKG:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
		fi
	done
}
unpack main classes
unpack test test-classes

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
	--extra-packages "${PKG#:}" -I "$FRAMEWORK" -J "$B/generated-sources/r" -F "$B/resources.ap_"

printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$B/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
	> "$B/test-classes/com/android/tools/test_config.properties"
