#!/usr/bin/env bash
# Starts the app under Robolectric and runs a call script (README, "Start"): ./start.sh script.jsonl (or the script on stdin).
# Standard output carries only what JS would receive; the build and the host's logs go to standard error.
set -euo pipefail
script=${1:+$(realpath "$1")}
cd "$(dirname "$0")"
mvn -B -q ${MVN_ARGS:-} test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt >&2
exec java ${JAVA_OPTS:-} -Xmx3g -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" launcher.Launcher ${script:+"$script"}
