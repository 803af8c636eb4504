#!/usr/bin/env bash
# The start command: runs the app (or, with --old, the older program) under Robolectric, as the host
# would: its Application, then the launcher (or --activity / --uri), then steps from a file or standard
# input, printing the screen as a view tree after each (see src/test/java/host/Host.java for the steps).
# Classes are not verified, as on Android (pom.xml, test.argLine).
# Usage: bash build/start.sh [--old] [--activity CLASS] [--uri URI] [--steps FILE] [--no-build]
set -euo pipefail
cd "$(dirname "$0")/.."
entry=host.StartApp; activity=""; uri=""; steps="-"; build=1
while [ $# -gt 0 ]; do
  case "$1" in
    --old) entry=host.old.StartOld ;;
    --activity) activity=$2; shift ;;
    --uri) uri=$2; shift ;;
    --steps) steps=$2; shift ;;
    --no-build) build=0 ;;
    *) echo "unknown option $1" >&2; exit 2 ;;
  esac
  shift
done
if [ "$build" = 1 ]; then
  mvn -B -q test-compile >&2 < /dev/null
fi
if [ ! -f target/test-cp.txt ] || [ pom.xml -nt target/test-cp.txt ]; then
  mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test >&2 < /dev/null
fi
# The device's clock (the clock and alarms steps): libfaketime, where installed, moves the JVM's clocks (wall and monotonic:
# with the monotonic one left alone, its timed waits return at once) by the offset in this file, read once a second.
shopt -s nullglob # its folder is the machine's own: x86_64-linux-gnu, aarch64-linux-gnu, ... (else the one installed)
faketime=(/usr/lib/"$(uname -m)"-*/faketime/libfaketime.so.1 /usr/lib/*/faketime/libfaketime.so.1 ""); faketime=${faketime[0]}; clock=""
if [ -f "$faketime" ]; then
  clock=$(mktemp -t host-clock.XXXXXX); echo "+0" > "$clock"
  export LD_PRELOAD=$faketime FAKETIME_TIMESTAMP_FILE=$clock FAKETIME_CACHE_DURATION=1
fi
exec java -Xmx4g -Xss4m -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stderr \
  -Dhost.activity="$activity" -Dhost.uri="$uri" -Dhost.steps="$steps" -Dhost.clock="$clock" \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" org.junit.runner.JUnitCore "$entry"
