#!/usr/bin/env bash
# Runs a command against the local Parse backend of the Five app's tests: makes a throwaway
# PostgreSQL 15 cluster (127.0.0.1:5433, role/db "parse"), starts server.js
# (http://127.0.0.1:1337/parse), runs the command with PUSH_LOG exported, then stops both and
# removes the cluster, also on failure. Exits with the command's exit code.
# Usage: bash stubs/parse-server/run.sh COMMAND [ARGS...]   (as root: PostgreSQL runs as postgres)
set -euo pipefail
DIR=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
PGBIN=${PGBIN:-/usr/lib/postgresql/15/bin}
PGPORT=5433
export DATABASE_URI="postgres://parse:parse@127.0.0.1:$PGPORT/parse"
export PUSH_LOG=$(realpath -m "${PUSH_LOG:-$DIR/pushes.jsonl}")
export PARSE_SERVER_LOG=$DIR/server.log
HEALTH=http://127.0.0.1:1337/parse/health

[ $# -gt 0 ] || { echo "usage: $0 COMMAND [ARGS...]" >&2; exit 2; }
[ -d "$DIR/node_modules" ] || (cd "$DIR" && npm ci --no-audit --no-fund >&2)

as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
healthy() { node -e "fetch('$HEALTH').then(r => process.exit(r.status == 200 ? 0 : 1), () => process.exit(1))"; }

PGDATA=$(mktemp -d /tmp/five-pg.XXXXXX)
NODE_PID=
PG_PID=
cleanup() {
  if [ -n "$NODE_PID" ]; then kill -TERM "$NODE_PID" 2>/dev/null || true; wait "$NODE_PID" 2>/dev/null || true; fi
  if [ -n "$PG_PID" ]; then
    as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -m fast -w stop >/dev/null 2>&1 || kill -INT "$PG_PID" 2>/dev/null || true
    wait "$PG_PID" 2>/dev/null || true
  fi
  rm -rf "$PGDATA"
}
trap cleanup EXIT
trap 'exit 130' INT TERM

if healthy; then echo "run.sh: something already answers on $HEALTH" >&2; exit 1; fi
if "$PGBIN/pg_isready" -q -h 127.0.0.1 -p $PGPORT; then echo "run.sh: port $PGPORT is in use" >&2; exit 1; fi

[ "$(id -u)" = 0 ] && chown postgres:postgres "$PGDATA"
chmod 700 "$PGDATA"
as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres -A trust -E UTF8 --locale=C.UTF-8 --no-sync >/dev/null
# postgres stays a child of this script (not daemonized by pg_ctl), so it is reaped when stopped
as_pg "$PGBIN/postgres" -D "$PGDATA" -c listen_addresses=127.0.0.1 -p $PGPORT -k "$PGDATA" \
  -c fsync=off > "$PGDATA/log" 2>&1 &
PG_PID=$!
for _ in $(seq 60); do
  "$PGBIN/pg_isready" -q -h 127.0.0.1 -p $PGPORT && break
  kill -0 "$PG_PID" 2>/dev/null || break
  sleep 0.5
done
"$PGBIN/pg_isready" -q -h 127.0.0.1 -p $PGPORT || { cat "$PGDATA/log" >&2; exit 1; }
"$PGBIN/psql" -q -h 127.0.0.1 -p $PGPORT -U postgres -d postgres \
  -c "CREATE ROLE parse LOGIN PASSWORD 'parse'" -c "CREATE DATABASE parse OWNER parse"

: > "$PUSH_LOG"
rm -rf "$DIR/files" # uploads of an earlier run; the database is new each run
node "$DIR/server.js" > "$PARSE_SERVER_LOG" 2>&1 &
NODE_PID=$!
for _ in $(seq 120); do
  healthy && break
  kill -0 "$NODE_PID" 2>/dev/null || break
  sleep 0.5
done
if ! healthy; then
  echo "run.sh: parse-server did not answer on $HEALTH; its log:" >&2
  cat "$PARSE_SERVER_LOG" >&2
  exit 1
fi

set +e
"$@"
rc=$?
set -e
exit $rc
