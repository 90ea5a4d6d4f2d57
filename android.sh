#!/usr/bin/env bash
# The build's Android step, which Maven runs before compiling (pom.xml), given the AAR files,
# dependents first: puts each AAR's classes into target/classes, rewrites its resources for
# Debian's aapt (v1), and makes R, compiled into target/classes, and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
t=target
res=()
packages=()
for aar in ${1//:/ }; do
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" $t/classes
  unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
# aapt v1 knows neither <id> nor <macro>, nor a format on android: attrs, percent dimens or
# @id/ to an id that no file declares.
find $t/aar -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -0pi -e '
  BEGIN { for (glob "target/aar/*/res/values/values.xml") { open F, $_; local $/; $_ = <F>;
    $macro{$1} = $2 while /<macro name="([^"]+)">([^<]*)<\/macro>/g } }
  s/<macro .*?<\/macro>\s*//g;
  s/\@macro\/(\w+)/$macro{$1}/g;
  s/<id (name="[^"]*")\s*\/>/<item type="id" $1\/>/g;
  s/<attr format="[^"]*" (name="android:)/<attr $1/g;
  s/<dimen (name="[^"]*")>([^<]*%)<\/dimen>/<item type="dimen" format="fraction" $1>$2<\/item>/g;
  s/"\@id\//"\@+id\//g if $ARGV =~ m{/layout[^/]*/}'
mkdir -p $t/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $t/framework -J $t/r --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_
javac -nowarn --release 17 -d $t/classes $(find $t/r -name '*.java')
