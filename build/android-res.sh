#!/usr/bin/env bash
# Build step (generate-sources): the sources less build/excluded.txt, the AARs' classes on the
# class path, and Debian's aapt2 linking the app's resources with the AARs' (patched copies).
# Usage: bash build/android-res.sh BASEDIR BUILDDIR APP_PACKAGE
set -euo pipefail
base=$1; out=$2; pkg=$3
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt2 >/dev/null && [ -f "$fw" ] || {
  echo "aapt2 or $fw missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# 1. Sources: hard-linked copies of src/main/java and stubs/, less the excluded files.
rm -rf "$out/src"; mkdir -p "$out/src"
cp -al "$base/src/main/java" "$out/src/main"
if [ -d "$base/stubs" ]; then cp -al "$base/stubs" "$out/src/stubs"; else mkdir -p "$out/src/stubs"; fi
if [ -f "$base/build/excluded.txt" ]; then
  sed -e 's#^src/main/java/#main/#' -e 's#^stubs/#stubs/#' "$base/build/excluded.txt" \
    | { grep -v "^\s*\(#\|$\)" || true; } | (cd "$out/src" && xargs -r rm -f)
fi
find "$out/src" -type f ! -name '*.java' ! -name '*.kt' -delete

# 2. AARs: classes into target/classes (test AARs into target/test-classes), res into target/aar.
mkdir -p "$out/classes" "$out/test-classes" "$out/aar"
unpack_jars() { # aar-dir dest
  for j in "$1"/classes.jar "$1"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$2"; done
  rm -f "$2"/META-INF/*.SF "$2"/META-INF/*.RSA "$2"/META-INF/*.DSA "$2"/module-info.class
}
rpkgs=""; sdirs=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar); d="$out/aar/$name"
  if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
    unpack_jars "$d" "$out/classes"
    if [ -d "$d/res" ]; then
      find "$d/res" -maxdepth 1 -type d -name '*-v3[0-9]*' -exec rm -rf {} +
      find "$d/res" -path '*/values*/*.xml' -exec perl -0pi -e '
        s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g;
        s#<id name="([^"]+)"\s*/>#<item name="$1" type="id"/>#g;
        s#<attr format="[^"]*" name="(android:[^"]+)"\s*/>#<attr name="$1"/>#g;
        s#<attr name="(android:[^"]+)" format="[^"]*"\s*/>#<attr name="$1"/>#g;
        s#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="$1" type="dimen" format="fraction">$2</item>#g;
        s#<font name="([^"]+)">([^<]*)</font>#<item name="$1" type="font">$2</item>#g;' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec perl -pi -e 's#="\@id/#="\@+id/#g' {} +
      find "$d/res" -path '*/color*/*.xml' -exec perl -pi -e 's# android:lStar="[^"]*"##g' {} +
      # <macro> is aapt2-only: put each macro's value where it is used
      macros=$(find "$d/res" -path '*/values*/*.xml' -exec grep -ho '<macro name="[^"]*">[^<]*</macro>' {} + || true)
      if [ -n "$macros" ]; then
        printf '%s\n' "$macros" > "$d/macros.txt"
        MACROS="$d/macros.txt" find "$d/res" -name '*.xml' -exec perl -i -e '
          open(M, "<", $ENV{MACROS}); my %m;
          while (<M>) { $m{$1} = $2 if m#<macro name="([^"]*)">([^<]*)</macro>#; } close M;
          while (<>) { s#\s*<macro name="[^"]*">[^<]*</macro>##g; s#\@macro/([A-Za-z0-9_.]+)#$m{$1}#g; print; }' {} +
      fi
    fi
    touch "$d/.done"
  fi
  # the old support library and exoplayer2's UI clash with AndroidX and media3: their classes only
  case "$name" in com.android.support.*|com.google.android.exoplayer.*) ;; *)
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt2: a later -R overrides an earlier one (aapt's first -S won): the first library goes last
      aapt2 compile --dir "$d/res" -o "$d/res.zip"; sdirs=(-R "$d/res.zip" "${sdirs[@]}")
    fi ;; esac
  if [ -f "$d/classes.jar" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -n "$p" ] && { unzip -p "$d/classes.jar" 2>/dev/null || true; } | grep -a -q "${p//.//}/R\\$"; then
      rpkgs="$rpkgs:$p"
    fi
  fi
done
for aar in "$out"/aars-test/*.aar; do
  [ -f "$aar" ] || continue
  d="$out/aar-test/$(basename "$aar" .aar)"; rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$aar" 'classes.jar' 'libs/*' -d "$d" 2>/dev/null || true
  unpack_jars "$d" "$out/test-classes"
done
chmod -R u+rwX,go+rX "$out/classes" "$out/test-classes"

# 3. aapt2: R for the app, for every other R package that the code imports, and for the libraries.
extra=$(grep -rhoE '^import [a-z][A-Za-z0-9_.]*\.R(;|\s*$)' "$base/src/main/java" ${base}/stubs 2>/dev/null \
  | sed -e 's/^import //' -e 's/\s*;\?\s*$//' -e 's/\.R$//' | sort -u | grep -vx "$pkg" | tr '\n' ':' || true)
rpkgs="${rpkgs#:}:${extra%:}"; rpkgs=$(echo "$rpkgs" | tr ':' '\n' | grep -v '^$' | sort -u | tr '\n' ':')
mkdir -p "$out/generated-sources/r"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 compile --dir "$base/src/main/res" -o "$out/res.zip"
aapt2 link --auto-add-overlay --no-version-vectors \
  --manifest "$base/src/main/AndroidManifest.xml" "${sdirs[@]}" -R "$out/res.zip" "${assets[@]}" \
  -I "$fw" --java "$out/generated-sources/r" --extra-packages "${rpkgs%:}" -o "$out/resources.ap_"
