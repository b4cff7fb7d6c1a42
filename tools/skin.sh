# Called by android-resources.sh: packs 002_skin01 into $1 as 01.skin, and again with the recoloured
# drawables of src/skin02 as 02.skin. The ids are fixed to the given R.java through a public.xml made here.
set -euo pipefail
cd "$(dirname "$0")/.."
S=002_skin01/src; T=$PWD/target/skin
rm -rf "$T"; mkdir -p "$T"
# R.java's "class <type>" opens a type; each "int <name>=0x<id>;" is a public id (style names take '.' for '_')
PUB=$(awk '/ class [a-z]+ /{t=$5} t!="styleable" && /int [A-Za-z0-9_]+=0x/{split($4,a,/[=;]/); n=a[1]
  if(t=="style") gsub(/_/,".",n); printf "<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n",t,n,a[2]}' \
  $S/main/java/com/valdetra/skin01/R.java)
for k in 01 02; do
  cp -r $S/main/res "$T/$k"
  [ $k = 02 ] && cp -r $S/skin02/res/. "$T/$k/"
  printf '<resources>\n%s\n</resources>\n' "$PUB" > "$T/$k/values/public.xml"
  aapt package -f -M $S/main/AndroidManifest.xml -S "$T/$k" -I "$2" -F "$1/$k.skin"
done
