#!/bin/bash
# Unpacks the AAR libraries (classes into target/classes) and runs aapt: R.java for the app and the
# libraries, and the binary resources (.ap_) that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"
PKGS=""
for aar in $T/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$T/aar/$name
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -qo "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
		for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes; done
	fi
	pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
	[ -n "$pkg" ] && PKGS="$PKGS:$pkg"
	case "$name" in
		*-28.0.0|*-2.6.0|zxing-*|volley-*|soloader-*) [ -d "$dir/res" ] && RES="$RES -S $dir/res" ;;
	esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
	--extra-packages "$(echo "${PKGS#:}" | tr : '\n' | sort -u | paste -sd:)" -F $T/earlylanguage.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/earlylanguage.ap_
android_custom_package=com.example.earlylanguage
PROPS
