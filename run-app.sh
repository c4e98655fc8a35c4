#!/usr/bin/env bash
# Starts the app's server stand-in on loopback, then the app under Robolectric from its launcher:
# prints the screen that shows and writes target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target
[ -f target/server.properties ] || printf 'user.amy.password=secret123\n' > target/server.properties
java stubs/server/AppServer.java 9090 target/server.properties &
server=$!
trap 'kill $server' EXIT
mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Drecordmenstuation.server=http://127.0.0.1:9090
