#!/bin/sh
# Unpacks the AARs onto the class path and compiles src/main/res with the AARs' res into R and
# target/resources.ap_ (Debian's aapt v1 against Debian's framework-res.apk).
set -e
T=target; R=$T/generated-sources/r
ls $T/aars/*.aar >/dev/null
rm -rf $T/aar $R; mkdir -p $T/aar $T/classes $R
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
done
# fix-ups for aapt v1 + API 29
rm -rf $T/aar/*/res/*-v3[0-9]*
vals() { find $T/aar -path '*/res/values*' -name '*.xml' -exec sed "$@" {} +; }
rest() { find $T/aar -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed "$@" {} +; }
vals -n 's#^ *<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\([<"]\\)|\2\\1|g#p' > $T/macros.sed
vals -i -f $T/macros.sed; rest -i -f $T/macros.sed
vals -i -e '/<macro /d' -e 's#<id name=#<item type="id" name=#' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#' -e '/<attr name="android:lStar"\/>/d' \
  -e 's#<dimen name="\([^"]*\)">\([^<]*%\)</dimen>#<item type="dimen" name="\1">\2</item>#'
rest -i 's#"@id/#"@+id/#g'
PKGS=$(for d in $T/aar/*; do [ -d $d/res ] && sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1; done | paste -sd: -):com.torsavia.adcool
aapt package -f -m --auto-add-overlay --no-crunch -0 wav -0 mp3 -0 ogg -0 mp4 -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $(for d in $T/aar/*/res; do echo -S $d; done) $([ -d src/main/assets ] && echo -A src/main/assets) \
  -J $R --extra-packages "$PKGS" -F $T/resources.ap_
# strip javadoc; alias ColorStateListItem_android_lStar to _lStar
find $R -name R.java -exec sed -i -e '/^ *\/\*\*/,/\*\//d' \
  -e 's/^\( *public static final int ColorStateListItem_\)lStar\( = [0-9]*;\)/&\n\1android_lStar\2/' {} +
