#!/usr/bin/env bash
# Starts the loopback servers the programs and tests use (settings: stubs/servers.properties):
# OpenSSH sshd (SSH/SFTP), vsftpd plain, explicit TLS (FTPES) and implicit TLS (FTPS), and Xvfb.
# Needs root and the Debian packages openssh-server, vsftpd, xvfb (.ci/run installs them).
# Safe to run again: it stops the servers it started before.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
. "$here/servers.properties"
mkdir -p "$STATE_DIR" /run/sshd /var/run/vsftpd/empty
cd "$STATE_DIR"

# test user with a password
id "$TEST_USER" >/dev/null 2>&1 || useradd -m -s /bin/bash "$TEST_USER"
echo "$TEST_USER:$TEST_PASSWORD" | chpasswd
home=$(getent passwd "$TEST_USER" | cut -d: -f6)
install -d -m 700 -o "$TEST_USER" -g "$TEST_USER" "$home/.ssh"
[ -f "$home/.ssh/authorized_keys" ] || install -m 600 -o "$TEST_USER" -g "$TEST_USER" /dev/null "$home/.ssh/authorized_keys"

stop() { [ -f "$1" ] && kill "$(cat "$1")" 2>/dev/null || true; rm -f "$1"; }

# --- sshd ---
[ -f ssh_host_ed25519_key ] || ssh-keygen -q -t ed25519 -N '' -f ssh_host_ed25519_key
[ -f ssh_host_rsa_key ] || ssh-keygen -q -t rsa -b 3072 -N '' -f ssh_host_rsa_key
cat > sshd_config <<CONF
Port $SSH_PORT
ListenAddress $SSH_HOST
HostKey $STATE_DIR/ssh_host_ed25519_key
HostKey $STATE_DIR/ssh_host_rsa_key
PidFile $STATE_DIR/sshd.pid
PasswordAuthentication yes
KbdInteractiveAuthentication yes
PubkeyAuthentication yes
UsePAM no
PermitRootLogin no
Subsystem sftp internal-sftp
CONF
stop sshd.pid
/usr/sbin/sshd -f "$STATE_DIR/sshd_config"

# --- vsftpd: plain, explicit TLS, implicit TLS ---
if [ ! -f ftp.pem ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$SSH_HOST" \
    -addext "subjectAltName=IP:$SSH_HOST,DNS:localhost" -keyout ftp.pem -out ftp.pem 2>/dev/null
fi
rm -f truststore.p12
openssl x509 -in ftp.pem -out ftp.crt
keytool -importcert -noprompt -alias ftp -file ftp.crt -keystore truststore.p12 \
  -storetype PKCS12 -storepass "$TRUSTSTORE_PASSWORD" >/dev/null 2>&1
ftpconf() { # name port pasv_min tls implicit
  cat > "vsftpd-$1.conf" <<CONF
listen=YES
listen_address=$SSH_HOST
listen_port=$2
background=YES
anonymous_enable=NO
local_enable=YES
write_enable=YES
local_umask=022
pasv_enable=YES
pasv_address=$SSH_HOST
pasv_min_port=$3
pasv_max_port=$(( $3 + 20 ))
seccomp_sandbox=NO
secure_chroot_dir=/var/run/vsftpd/empty
pam_service_name=vsftpd
ssl_enable=$4
implicit_ssl=$5
rsa_cert_file=$STATE_DIR/ftp.pem
rsa_private_key_file=$STATE_DIR/ftp.pem
require_ssl_reuse=NO
force_local_logins_ssl=$4
force_local_data_ssl=NO
ssl_ciphers=HIGH
CONF
}
pkill -f "vsftpd $STATE_DIR/" 2>/dev/null || true
sleep 0.5
ftpconf plain "$FTP_PORT" 40000 NO NO
ftpconf ftpes "$FTPES_PORT" 40100 YES NO
ftpconf ftps "$FTPS_PORT" 40200 YES YES
for n in plain ftpes ftps; do /usr/sbin/vsftpd "$STATE_DIR/vsftpd-$n.conf"; done

# --- Xvfb for Swing screens ---
if ! pgrep -f "Xvfb :$DISPLAY_NUM" >/dev/null; then
  nohup Xvfb ":$DISPLAY_NUM" -screen 0 1280x1024x24 >/dev/null 2>&1 &
fi

# --- further stand-ins add themselves below ---
for s in "$here"/servers.d/*.sh; do [ -f "$s" ] && . "$s"; done

sleep 1
echo "servers up: ssh $SSH_HOST:$SSH_PORT, ftp :$FTP_PORT, ftpes :$FTPES_PORT, ftps :$FTPS_PORT, DISPLAY=:$DISPLAY_NUM"
