-- Stand-in XMPP server for the app's transaction reports (the vendor's server can't be had): Debian's prosody on
-- this machine, started by stubs/xmpp/start.sh. The app (app.chat2.ChatConnection) reaches it through the setting
-- jalravo.xmppHost; the backend stand-in (stub.backend.Reports) writes the accounts and sends the reports as "center".
-- Paths are relative to the run directory start.sh makes (JALRAVO_XMPP_DIR, default /tmp/jalravo-xmpp).
local dir = os.getenv("JALRAVO_XMPP_DIR") or "/tmp/jalravo-xmpp"
pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
log = { info = dir .. "/prosody.log" }
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "presence"; "message"; "offline"; "smacks"; "posix" }
modules_disabled = { "s2s" }
authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = true
allow_registration = false

VirtualHost "chat.vendor.example"
    ssl = { key = dir .. "/chat.vendor.example.key"; certificate = dir .. "/chat.vendor.example.crt" }
