#!/usr/bin/env bash
# Rewrites the <exclude> list of pom.xml: every file that -Pall shows an error in, then every file
# that no longer compiles without those, until the normal build compiles. Run from the root.
set -uo pipefail
log=target/excludes.log
errors() {
  grep -E '^\[ERROR\] /.*(\.java|\.kt)' "$1" | sed -E 's#^\[ERROR\] '"$PWD"'/(src/main/java|stubs|target/kotlin-sources(-all)?)/##; s/:\[.*//; s/: \(.*//' | sort -u
}
write() {
  python3 - "$1" <<'PY'
import re, sys
files = sorted(set(l.strip() for l in open(sys.argv[1]) if l.strip()))
pom = open("pom.xml").read()
block = "<!-- BEGIN EXCLUDES -->\n" + "".join(f"            <exclude>{f}</exclude>\n" for f in files) + "            <!-- END EXCLUDES -->"
open("pom.xml", "w").write(re.sub(r"<!-- BEGIN EXCLUDES -->.*?<!-- END EXCLUDES -->", block, pom, flags=re.S))
print(len(files), "files excluded")
PY
}
mkdir -p target
mvn -B -q -Pall compile > "$log" 2>&1
errors "$log" > target/excludes.txt
while true; do
  write target/excludes.txt
  mvn -B -q compile > "$log" 2>&1 && break
  errors "$log" | cat - target/excludes.txt | sort -u > target/excludes.new
  if cmp -s target/excludes.new target/excludes.txt; then echo "the build fails outside the sources:"; tail -20 "$log"; exit 1; fi
  mv target/excludes.new target/excludes.txt
done
