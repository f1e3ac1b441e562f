#!/bin/bash
# Unpacks every AAR copied to target/aar: classes into target/classes, res/ for aapt;
# then builds target/resources.ap_ and the R classes (app + one per library package).
set -euo pipefail
T=target; S=(); P=()
mkdir -p $T/classes $T/r
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  if [ -d "$d/res" ]; then
    # aapt 1 knows no <id name=".."/>, and framework-res (API 29) has no android:lStar (API 31):
    # make the latter a local attr so that R.styleable.ColorStateListItem_android_lStar still exists
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E -e 's#<id name=("[^"]*")/>#<item type="id" name=\1/>#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' {} +
    S+=(-S "$d/res")
  fi
  P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets --custom-package com.zalnevia.module "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -J $T/r -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/r -name R.java)
