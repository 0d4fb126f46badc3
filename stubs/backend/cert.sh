#!/bin/bash
# Makes the backend stand-in's self-signed certificate: SAN = every name in stubs/hosts plus
# 127.0.0.1. Writes <outdir>/cert.pem, <outdir>/key.pem (used by backend.py) and
# <outdir>/truststore.jks (password changeit) that the test JVM trusts. Skips work when up to date.
set -euo pipefail
out="${1:?usage: cert.sh <outdir>}"
hosts="$(cd "$(dirname "$0")/.." && pwd)/hosts"
mkdir -p "$out"
if [ -s "$out/truststore.jks" ] && [ "$out/truststore.jks" -nt "$hosts" ] && [ "$out/truststore.jks" -nt "$0" ]; then
  exit 0
fi
san="$(grep -v '^\s*#' "$hosts" | awk 'NF>1 {for (i = 2; i <= NF; i++) printf "DNS:%s,", $i}')IP:127.0.0.1"
rm -f "$out/cert.pem" "$out/key.pem" "$out/truststore.jks"
openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 -subj "/CN=backend stand-in" \
  -addext "subjectAltName=$san" -addext "basicConstraints=critical,CA:TRUE" \
  -keyout "$out/key.pem" -out "$out/cert.pem" 2>/dev/null
keytool -importcert -noprompt -alias backend -file "$out/cert.pem" -keystore "$out/truststore.jks" \
  -storetype JKS -storepass changeit >/dev/null 2>&1
