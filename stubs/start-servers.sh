#!/bin/bash
# Starts the servers the app's online jobs need, for the tests (run as root; idempotent):
# PostgreSQL 15 and parse-server (stubs/server/index.js) on 127.0.0.1:1337, and the stand-in
# for the app's web servers and Fitbit (stubs/server/StandInServer.java) on 127.0.0.1:80/443.
# A server that is not running yet starts on fresh data. Logs and pids: stubs/server/run/.
set -euo pipefail
cd "$(dirname "$0")/server"
RUN=$PWD/run
STOREPASS=standin-local
export PARSE_MASTER_KEY=ultimatevaluediary-master-local
mkdir -p "$RUN"

running() { [ -f "$RUN/$1.pid" ] && kill -0 "$(cat "$RUN/$1.pid")" 2>/dev/null; }

if ! command -v pg_ctlcluster >/dev/null || [ ! -d /usr/lib/postgresql/15 ]; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
if [ ! -d node_modules/parse-server ] || [ package-lock.json -nt node_modules/.package-lock.json ]; then
	npm ci --no-audit --no-fund
fi

if ! pg_lsclusters -h | awk '$1 == 15 && $2 == "main"' | grep -q online; then
	pg_ctlcluster 15 main start
	touch "$RUN/pg-started"
fi

if ! running parse; then
	psql_pg() { (cd / && runuser -u postgres -- psql -v ON_ERROR_STOP=1 -q "$@"); }
	psql_pg -tc "SELECT 1 FROM pg_roles WHERE rolname = 'parse'" | grep -q 1 ||
		psql_pg -c "CREATE ROLE parse LOGIN PASSWORD 'parse'"
	psql_pg -c "DROP DATABASE IF EXISTS ultimatevaluediary WITH (FORCE)" -c "CREATE DATABASE ultimatevaluediary OWNER parse"
	rm -rf "$RUN/files"
	(cd "$RUN" && exec nohup setsid node ../index.js > parse.log 2>&1 < /dev/null) &
	echo $! > "$RUN/parse.pid"
fi

if ! running standin; then
	if [ ! -f "$RUN/standin.p12" ] || [ hosts -nt "$RUN/standin.p12" ]; then
		rm -f "$RUN/standin.p12" "$RUN/standin.crt" "$RUN/truststore.p12"
		san=$(grep -v '^#' hosts | tr -s ' \t' '\n' | grep -v '^127\.0\.0\.1$' | grep . | sed 's/^/dns:/' | paste -sd,)
		keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
			-ext "SAN=$san,ip:127.0.0.1" -storetype PKCS12 -keystore "$RUN/standin.p12" -storepass $STOREPASS
		keytool -exportcert -rfc -alias standin -keystore "$RUN/standin.p12" -storepass $STOREPASS -file "$RUN/standin.crt"
		keytool -importcert -noprompt -alias standin -file "$RUN/standin.crt" -storetype PKCS12 \
			-keystore "$RUN/truststore.p12" -storepass $STOREPASS
	fi
	rm -f "$RUN/submissions.csv" "$RUN/reports.csv"
	nohup setsid java StandInServer.java > "$RUN/standin.log" 2>&1 < /dev/null &
	echo $! > "$RUN/standin.pid"
fi

for i in $(seq 120); do
	if grep -q 'parse-server ready' "$RUN/parse.log" && curl -fs http://127.0.0.1:1337/parse/health >/dev/null &&
		curl -fs http://127.0.0.1/ >/dev/null && curl -fs --cacert "$RUN/standin.crt" --resolve api.fitbit.com:443:127.0.0.1 https://api.fitbit.com/ >/dev/null; then
		echo "servers ready (parse-server :1337, stand-in :80/:443)"
		exit 0
	fi
	for s in parse standin; do running $s || { echo "$s failed to start:"; tail -20 "$RUN/$s.log"; exit 1; }; done
	sleep 1
done
echo "servers did not answer in time"; tail -5 "$RUN/parse.log" "$RUN/standin.log"; exit 1
