#!/usr/bin/env bash
# Starts the stand-in XMPP server (Debian's prosody, see prosody.cfg.lua) on 127.0.0.1:5222 unless it already runs:
# a self-signed certificate for the app's XMPP domain and a Java trust store holding it (truststore.p12, password
# "jalravo"), then prosody in the background. Prints the run directory.
set -euo pipefail
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
export JALRAVO_XMPP_DIR="${JALRAVO_XMPP_DIR:-/tmp/jalravo-xmpp}"
dir="$JALRAVO_XMPP_DIR"
mkdir -p "$dir/data"
if [ ! -f "$dir/truststore.p12" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=chat.vendor.example" \
    -addext "subjectAltName=DNS:chat.vendor.example" \
    -keyout "$dir/chat.vendor.example.key" -out "$dir/chat.vendor.example.crt" 2>/dev/null
  keytool -importcert -noprompt -alias chat.vendor.example -file "$dir/chat.vendor.example.crt" \
    -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass jalravo >/dev/null 2>&1
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
  prosody --config "$cfg" -D
  for i in $(seq 1 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break; sleep 0.1; done
fi
echo "$dir"
