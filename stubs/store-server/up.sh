#!/usr/bin/env bash
# Starts the store stand-in (StoreServer.java beside this file), a stand-in for the store's servers.
# Idempotent, safe to run often: (1) writes target/store/hosts mapping every store host the code names
# to this machine, (2) makes a self-signed certificate for those hosts (target/store/server.p12) and a
# trust store holding it (target/store/truststore.p12, password changeit), (3) starts the server in the
# background (log: target/store/server.log) unless it already answers, and waits until it does.
# JVMs that talk to it take: -Djdk.net.hosts.file=target/store/hosts
#   -Djavax.net.ssl.trustStore=target/store/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail
cd "$(dirname "$0")/../.."

ADDR=127.0.0.1
PORT=443
PASS=changeit
STATE=target/store
HOSTS="store.example api.catalog.example api.store-backend.example api.appcatalog.example api.appshop.example dl.updates-host.example files.store.example"

mkdir -p "$STATE"
exec 9>"$STATE/up.lock"
flock 9

# (1) hosts file (with the JDK's hosts-file setting nothing else resolves, so localhost is listed too)
{ echo "$ADDR localhost"; for h in $HOSTS; do echo "$ADDR $h"; done; } > "$STATE/hosts.new"
mv "$STATE/hosts.new" "$STATE/hosts"

# (2) certificate, key store for the server, trust store for the clients
if [ ! -f "$STATE/server.p12" ] || [ ! -f "$STATE/truststore.p12" ] || [ ! -f "$STATE/server.crt" ]; then
    rm -f "$STATE/server.p12" "$STATE/truststore.p12" "$STATE/server.crt"
    SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -alias store -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=store.example" \
        -ext "SAN=${SAN%,}" -storetype PKCS12 -keystore "$STATE/server.p12" -storepass "$PASS" -keypass "$PASS" 2>/dev/null
    keytool -exportcert -rfc -alias store -keystore "$STATE/server.p12" -storepass "$PASS" -file "$STATE/server.crt" 2>/dev/null
    keytool -importcert -noprompt -alias store -file "$STATE/server.crt" -storetype PKCS12 \
        -keystore "$STATE/truststore.p12" -storepass "$PASS" 2>/dev/null
fi

answers() {
    curl -sf -o /dev/null --max-time 5 --cacert "$STATE/server.crt" --resolve "dl.updates-host.example:$PORT:$ADDR" \
        "https://dl.updates-host.example:$PORT/app_update/update.json"
}

# (3) server
if answers; then
    exit 0
fi
# Something listens but does not answer with this certificate: if it is an earlier stand-in (e.g. its
# target/ was cleaned), stop it; anything else is left alone and reported.
for pid in $(ss -Hltnp "sport = :$PORT" 2>/dev/null | grep -o 'pid=[0-9]*' | cut -d= -f2 | sort -u); do
    if tr '\0' ' ' < "/proc/$pid/cmdline" | grep -q 'StoreServer.java'; then
        kill "$pid"
        while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
    else
        echo "up.sh: port $PORT is taken by another program (pid $pid)" >&2
        exit 1
    fi
done

setsid nohup java stubs/store-server/StoreServer.java "$ADDR" "$PORT" stubs/store-server "$STATE" "$PASS" \
    > "$STATE/server.log" 2>&1 < /dev/null 9>&- &
echo $! > "$STATE/server.pid"
for _ in $(seq 1 120); do
    if answers; then
        exit 0
    fi
    if ! kill -0 "$(cat "$STATE/server.pid")" 2>/dev/null; then
        echo "up.sh: store stand-in exited, see $STATE/server.log" >&2
        cat "$STATE/server.log" >&2
        exit 1
    fi
    sleep 0.5
done
echo "up.sh: store stand-in did not answer in 60 s, see $STATE/server.log" >&2
exit 1
