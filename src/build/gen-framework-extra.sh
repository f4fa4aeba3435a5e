#!/bin/sh
# Writes the values of the link-time framework supplement (android:lStar and the system_* colours, with their real ids).
# Run by the build (pom.xml, step 5). Ids are read from android.R in the android-all jar that the pom names (scope provided).
set -e
JAR=$1
OUT=$2
mkdir -p "$(dirname "$OUT")"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  echo '  <attr name="lStar" format="float"/>'
  javap -constants -classpath "$JAR" 'android.R$attr' | sed -nE 's/.* int lStar = ([0-9]+);/\1/p' |
    while read -r v; do printf '  <public type="attr" name="lStar" id="0x%08x"/>\n' "$v"; done
  javap -constants -classpath "$JAR" 'android.R$color' | sed -nE 's/.* int (system_[a-z0-9_]+) = ([0-9]+);/\1 \2/p' |
    while read -r n v; do printf '  <color name="%s">#FF000000</color><public type="color" name="%s" id="0x%08x"/>\n' "$n" "$n" "$v"; done
  echo '</resources>'
} > "$OUT"
