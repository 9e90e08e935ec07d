#!/usr/bin/env bash
# Starts the app as Android would, under Robolectric, with the audio host's stand-in
# (stubs/audio served by python3's http.server) on loopback; prints the paths of the screens' PNGs.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8765}
python3 -m http.server "$port" --bind 127.0.0.1 --directory stubs/audio >/dev/null 2>&1 &
server=$!
trap 'kill $server' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
mvn -q -B -Pstart test -Dbase.domen="http://127.0.0.1:$port/"
