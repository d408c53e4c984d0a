#!/bin/bash
# Stops what stubs/start-servers.sh started: the stand-in server, parse-server, and
# PostgreSQL if that script was the one that started it.
cd "$(dirname "$0")/server/run" 2>/dev/null || exit 0
for s in standin parse; do
	[ -f $s.pid ] || continue
	pid=$(cat $s.pid)
	kill "$pid" 2>/dev/null
	for i in $(seq 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
	kill -9 "$pid" 2>/dev/null
	rm -f $s.pid
done
if [ -f pg-started ]; then
	pg_ctlcluster 15 main stop
	rm -f pg-started
fi
echo "servers stopped"
