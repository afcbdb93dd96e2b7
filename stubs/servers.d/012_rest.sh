# 012_rest: an RSA key pair for the ReST key agent tests (the agent loads ~/.ssh/id_rsa),
# authorized for the test user. Idempotent; sourced by stubs/servers.sh (cwd $STATE_DIR).
mkdir -p "$STATE_DIR/012_rest"
[ -f "$STATE_DIR/012_rest/id_rsa" ] || ssh-keygen -q -t rsa -b 2048 -N '' -C rest-agent -f "$STATE_DIR/012_rest/id_rsa"
rest_home=$(getent passwd "$TEST_USER" | cut -d: -f6)
install -d -m 700 -o "$TEST_USER" -g "$TEST_USER" "$rest_home/.ssh"
grep -qF "$(cut -d' ' -f2 "$STATE_DIR/012_rest/id_rsa.pub")" "$rest_home/.ssh/authorized_keys" 2>/dev/null ||
  cat "$STATE_DIR/012_rest/id_rsa.pub" >> "$rest_home/.ssh/authorized_keys"
chown "$TEST_USER:" "$rest_home/.ssh/authorized_keys"
chmod 600 "$rest_home/.ssh/authorized_keys"
