#!/bin/bash
# Run by pom.xml: unpacks the libraries and links the resources with aapt.
set -e
cd target
mkdir -p aar gen
unzip -qqo 'lib/*.jar' -d classes
for f in lib/*.aar; do
    x=aar/${f#lib/}
    unzip -qo $f -d $x
    [ ! -f $x/classes.jar ] || unzip -qo $x/classes.jar -d classes
    [ ! -d $x/res ] || r="$r -S $x/res" p="$p:$(grep -Po ' package="\K[^"]*' $x/AndroidManifest.xml)"
done
sed -i 's/<id name=/<item type="id" name=/; s/"android:lStar"/"android_lStar" format="float"/' $(find aar -name 'values*.xml')
cp -r ../src/main/res .
awk 'BEGIN {print "<resources>"} /class/ {t = $5} /int/ {if (t == "style") gsub("_", ".", $4)
    print "<public type=\"" t "\" name=\"" $4 "\" id=\"" substr($6, 1, 10) "\"/>"} END {print "</resources>"}' \
    $(find ../src -name R.java) > res/values/public.xml
aapt package -m -f -M ../src/main/AndroidManifest.xml -S res $r --auto-add-overlay -J gen -F app.apk \
    -I /usr/share/android-framework-res/framework-res.apk --custom-package androidx.core --extra-packages ${p#:}
javac -d classes $(find gen -name R.java)
