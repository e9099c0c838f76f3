#!/usr/bin/env bash
# Android build step run by Maven (exec plugin, generate-sources): jetifies the AARs built on
# android.support, unpacks every AAR's classes into target/classes (test AARs into
# target/test-classes) and links the resources with Debian's aapt into R.java and resources.ap_.
set -euo pipefail
[ "${1:-}" = -classpath ] && shift
cp="${1:-}"
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/aar-j $t/classes $t/test-classes $t/generated-sources/r $t/android

# AARs whose classes name android/support/ but not androidx/ go through the Jetifier
pairs=()
for aar in $t/aar/*.aar; do
  unzip -p "$aar" classes.jar > $t/aar-x/classes.jar && unzip -p $t/aar-x/classes.jar > $t/aar-x/classes.bin
  if grep -qa 'android/support/' $t/aar-x/classes.bin && ! grep -qa 'androidx/' $t/aar-x/classes.bin; then
    pairs+=("$aar" "$t/aar-j/$(basename "$aar")")
  fi
done
rm -f $t/aar-x/classes.*
if [ ${#pairs[@]} -gt 0 ]; then
  java -cp "$cp" build/Jetify.java "${pairs[@]}"
  for ((i = 0; i < ${#pairs[@]}; i += 2)); do mv "${pairs[i+1]}" "${pairs[i]}"; done
fi

res=() packages=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes -x 'META-INF/*' > /dev/null 2>&1
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  if [ -d "$d/res" ]; then
    # aapt v10 predates these forms: rewrite them to ones it reads
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g' \
      -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g; s/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
done
for aar in $t/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  unzip -p "$aar" classes.jar > $t/aar-x/test.jar && unzip -qo $t/aar-x/test.jar -d $t/test-classes -x 'META-INF/*' > /dev/null 2>&1
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${res[@]}" \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/android/resources.ap_
