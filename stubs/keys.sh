#!/usr/bin/env bash
# Makes with keytool the keys of the stand-in endpoint (stubs/StubEndpoint.java): server.p12 (for
# localhost, trusting the client), client.p12 (the caller's) and trust.p12 (the client's trust).
# Usage: bash stubs/keys.sh DIR PASSWORD
set -eu
p=$2
mkdir -p "$1" && cd "$1" && rm -f ./*.p12 ./*.cer
key() { keytool -genkeypair -keyalg RSA -validity 3650 -storetype PKCS12 -storepass "$p" -alias "$1" -keystore "$1.p12" -dname "CN=$2" "${@:3}"; }
key server localhost -ext SAN=dns:localhost,ip:127.0.0.1
key client client
for name in server client; do keytool -exportcert -alias $name -keystore $name.p12 -storepass "$p" -file $name.cer; done
keytool -importcert -noprompt -alias server -file server.cer -keystore trust.p12 -storepass "$p"
keytool -importcert -noprompt -alias client -file client.cer -keystore server.p12 -storepass "$p"
