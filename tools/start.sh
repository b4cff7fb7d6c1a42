#!/usr/bin/env bash
# Starts the launcher under Robolectric (Application, then the MAIN/HOME activity), runs it for a while,
# prints the visible views and writes a PNG of the window.
#   tools/start.sh [seconds=3] [out=target/start.png] [qualifiers=w1920dp-h720dp-land-mdpi]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -ntp test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.seconds="${1:-3}" -Dstart.out="${2:-target/start.png}" \
  -Dstart.qualifiers="${3:-w1920dp-h720dp-land-mdpi}"
