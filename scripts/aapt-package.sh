#!/usr/bin/env bash
# Packages src/main/res (and src/main/assets) with aapt into <build dir>/resources.ap_,
# giving every resource that res/ defines the id that the first commit's R.java holds.
# The public entries are generated here from R.java and res/, so they never drift.
set -euo pipefail
base=${1:-.}
build=${2:-target}
cd "$base"
rjava=src/main/java/jp/co/daldavia/fw/R.java
out=$build/aapt
rm -rf "$out"
mkdir -p "$out/res/values"
cp -r src/main/res/. "$out/res/"

# type name id, from R.java (styleable arrays and their indexes are skipped)
awk '/static final class [a-z]+ *\{/ { t=$0; sub(/.*class /,"",t); sub(/ .*/,"",t) }
     /static final int [A-Za-z0-9_]+ *= *0x7f/ { n=$0; sub(/.*int /,"",n); sub(/ *=.*/,"",n);
       id=$0; sub(/.*= */,"",id); sub(/;.*/,"",id); print t, n, id }' "$rjava" > "$out/r.txt"

# type name of what res/ defines
{
  for f in src/main/res/*/*; do
    [ -f "$f" ] || continue
    dir=$(basename "$(dirname "$f")"); type=${dir%%-*}
    [ "$type" = values ] && continue
    name=$(basename "$f"); name=${name%%.*}
    echo "$type $name"
  done
  cat src/main/res/values*/*.xml 2>/dev/null | tr '\n' ' ' | sed 's/</\n</g' | awk '
    /^<(string|color|dimen|integer|bool|style|plurals|attr)[ >]/ {
      t=$0; sub(/^</,"",t); sub(/[ >].*/,"",t)
      if (match($0, /name="[^"]+"/)) { n=substr($0, RSTART+6, RLENGTH-7); print t, n } }
    /^<(string-array|integer-array|array)[ >]/ {
      if (match($0, /name="[^"]+"/)) { n=substr($0, RSTART+6, RLENGTH-7); print "array", n } }
    /^<item / && /type="/ {
      match($0, /type="[^"]+"/); t=substr($0, RSTART+6, RLENGTH-7)
      if (match($0, / name="[^"]+"/)) { n=substr($0, RSTART+7, RLENGTH-8); print t, n } }'
} | sed 's/^attr android:.*//' | grep . | sort -u > "$out/defined.txt"

{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  # every id of R.java is declared, so that ids made by @+id/ are pinned too
  awk '$1 == "id" { printf "  <item type=\"id\" name=\"%s\"/>\n", $2 }' "$out/r.txt"
  awk 'NR == FNR { d[$1 " " $2] = 1; next }
       ($1 == "id") || (($1 " " $2) in d) { printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3 }' \
      "$out/defined.txt" "$out/r.txt"
  echo '</resources>'
} > "$out/res/values/zz_public.xml"

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -M src/main/AndroidManifest.xml -S "$out/res" "${assets[@]}" \
  -I "${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}" \
  -F "$build/resources.ap_"
