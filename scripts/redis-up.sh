#!/usr/bin/env bash
# Starts the local Redis (Debian's redis-server) on 127.0.0.1 with the port and password of
# src/main/resources/redis/redis-config.properties, unless it already answers.
set -e
cd "$(dirname "$0")/.."
conf=src/main/resources/redis/redis-config.properties
port=$(sed -n 's/^redis_master_port=//p' "$conf")
auth=$(sed -n 's/^redis_auth=//p' "$conf")
ping() { [ "$(redis-cli -h 127.0.0.1 -p "$port" --no-auth-warning AUTH "$auth" 2>/dev/null)" = OK ]; }
ping && exit 0
redis-server --bind 127.0.0.1 --port "$port" --requirepass "$auth" --save '' --appendonly no --daemonize yes >/dev/null
for i in $(seq 50); do ping && exit 0; sleep 0.2; done
echo "redis-server did not answer on 127.0.0.1:$port" >&2
exit 1
