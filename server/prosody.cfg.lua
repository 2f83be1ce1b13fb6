-- The local XMPP server for runs and tests: Debian's prosody on 127.0.0.1:5222 only, started by
-- server/start. Accounts test and test1 are each other's contacts through groups.txt.
run_as_root = true
certificates = "/etc/prosody/certs"
data_path = "/tmp/caldanor-xmpp"
log = { info = "/tmp/caldanor-xmpp/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
modules_enabled = { "roster", "saslauth", "groups" }
modules_disabled = { "s2s" }
groups_file = "groups.txt"
VirtualHost "xmpp.example"
