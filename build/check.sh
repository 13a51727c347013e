#!/bin/bash
# Developer check: javac-compiles the given Java files (and what they reference from the source roots) against the
# build's class path into a temporary folder, printing the errors. Needs one `mvn compile` run first (target/cp.txt).
ROOT=$(cd "$(dirname "$0")/.." && pwd)
OUT=$(mktemp -d)
SP="$ROOT/src/main/java:$ROOT/stubs/libs/src/main/java:$ROOT/target/generated-sources/r:$ROOT/target/generated-sources/aidl"
javac -nowarn -Xmaxerrs 500 -encoding UTF-8 --release 17 -d "$OUT" -cp "$ROOT/target/classes:$(tr : "\n" < "$ROOT/target/cp.txt" | grep -v "\.aar$" | paste -sd:)" \
  -sourcepath "$SP" "$@" 2>&1 | grep -v '^Note:'
rc=${PIPESTATUS[0]}
rm -rf "$OUT"
exit $rc
