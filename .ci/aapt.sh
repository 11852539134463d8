#!/usr/bin/env bash
# Unpacks every AAR that Maven copied, puts its classes on the class path (target/classes),
# and links the app's res with the res of every AAR through aapt: R for the app and for each
# library package, and the resource package that Robolectric loads.
# Arguments: project dir, build dir, framework-res.apk
set -euo pipefail
base=$1; target=$2; framework=$3
aars=$target/aars; out=$target/aar
mkdir -p "$out" "$target/classes" "$target/generated-sources/r"
res_args=(); pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$out/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true; done
    # aapt 1 does not read <id name="x"/> in values files
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/app.ap_"
# The app's classes hold R's ids as constants: when R changes, they are built again
r_app=$target/generated-sources/r/com/selnebex/adminpos/R.java
sum=$(md5sum "$r_app" | cut -d' ' -f1)
if [ "$sum" != "$(cat "$target/r.md5" 2>/dev/null)" ]; then
  find "$target/classes/com/selnebex" "$target/classes/Clases" -name '*.class' -delete 2>/dev/null || true
  echo "$sum" > "$target/r.md5"
fi
# R is compiled here: the compiler's exclusion of the hand-written R.java would also drop aapt's copy
find "$target/generated-sources/r" -name R.java > "$target/r-sources.txt"
javac -nowarn --release 17 -encoding UTF-8 -d "$target/classes" @"$target/r-sources.txt"
