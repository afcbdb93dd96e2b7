# Stand-in TAS host (sourced by stubs/servers.sh, needs root, sudo and dos2unix): a cfguser
# account on the loopback sshd with the prompt <<cfguser>> and passwordless sudo, the stub TAS
# scripts of stubs/tas/bin in /usr/sms/bin, TAS data in /usr/sms/data, and the TAS REST
# stand-in stubs/tas/TasRest.java on 127.0.0.1:$TAS_REST_PORT. Safe to run again.
. "$here/tas/tas.properties"
id "$TAS_USER" >/dev/null 2>&1 || useradd -m -s /bin/bash "$TAS_USER"
echo "$TAS_USER:$TAS_PASSWORD" | chpasswd
h=$(getent passwd "$TAS_USER" | cut -d: -f6)
printf 'PS1=%s\nPATH=/usr/sms/bin:$PATH\n' "'<<\\u>>'" > "$h/.bashrc"
echo '[ -f ~/.bashrc ] && . ~/.bashrc' > "$h/.profile"
echo 'set enable-bracketed-paste off' > "$h/.inputrc"
touch "$h/.hushlogin"
chown "$TAS_USER" "$h/.bashrc" "$h/.profile" "$h/.inputrc" "$h/.hushlogin"
echo "$TAS_USER ALL=(ALL) NOPASSWD: ALL" > /etc/sudoers.d/devtools-tas && chmod 440 /etc/sudoers.d/devtools-tas
mkdir -p /usr/sms/bin /usr/sms/data/upgrades /usr/sms/data/licenses/.current /usr/sms/data/backups
cp "$here"/tas/bin/* "$here"/tas/bin/.[a-z]* /usr/sms/bin/
[ -f /usr/sms/data/.version ] || echo "24.3.0.12" > /usr/sms/data/.version
[ -f /usr/sms/data/admin.log ] || printf '%s admin: TAS installed\n%s admin: license installed\n' "$(date -I)" "$(date -I)" > /usr/sms/data/admin.log
touch /usr/sms/data/tasoutput.txt
chown -R "$TAS_USER" /usr/sms/data
stop "$STATE_DIR/tasrest.pid"
nohup java "$here/tas/TasRest.java" "$TAS_REST_PORT" "$TAS_SMS_PASSWORD" > "$STATE_DIR/tasrest.log" 2>&1 &
echo $! > "$STATE_DIR/tasrest.pid"
