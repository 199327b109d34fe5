#!/usr/bin/env bash
# Part of the server stand-in: makes the settings that point the app at it on this machine.
# DIR/hosts maps the three server names to 127.0.0.1 (for -Djdk.net.hosts.file), DIR/server.p12
# is the stand-in's key and DIR/trust.p12 the trust store that accepts it. Made once per DIR.
set -euo pipefail
dir=$1 pass=$2
mkdir -p "$dir"
echo "127.0.0.1 app.example sports-tracker.example tracker.example localhost" > "$dir/hosts"
[ -f "$dir/trust.p12" ] && exit 0
rm -f "$dir/server.p12" "$dir/server.crt"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=app.example" \
    -ext "SAN=dns:app.example,dns:sports-tracker.example,dns:tracker.example" \
    -keystore "$dir/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass"
keytool -exportcert -alias stub -keystore "$dir/server.p12" -storepass "$pass" -file "$dir/server.crt"
keytool -importcert -noprompt -alias stub -file "$dir/server.crt" \
    -keystore "$dir/trust.p12" -storetype PKCS12 -storepass "$pass"
