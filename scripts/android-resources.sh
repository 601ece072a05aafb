#!/bin/sh
# Unpacks the AARs that Maven copied (their classes onto the class path, their res for aapt),
# compiles src/main/res into R and resources.ap_ with Debian's aapt, and writes the config
# through which Robolectric finds the compiled resources.
set -e
out=$1
cd "$(dirname "$0")/.."
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res=""
pkgs=""
for aar in "$out"/aars/*.aar; do
	dir=${aar%.aar}
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		if [ -f "$dir/classes.jar" ]; then
			# 11: a jar that holds nothing but META-INF (support-v4 is only a bundle of others)
			unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*' || [ $? -eq 11 ]
		fi
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
		res="$res -S $dir/res"
		pkgs="${pkgs:+$pkgs:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$pkgs"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=ar.edu.ixterio.semmobile.lamatanza
CONFIG
