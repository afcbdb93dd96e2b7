/*
 * Drives CliTransportProviderSSH against the loopback sshd whose address and login come from
 * Servers, handed over as system properties before each provider is built. One test writes shell
 * commands and polls replies through readUntil until the closed channel reports -1. The other
 * redirects user.home to a temp folder, to see the host key recorded on first connect and a later
 * connect refused once known_hosts names other keys.
 */
package com.jcraft.jsch.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jcraft.jsch.JSchException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import devtools.Servers;

class CliTransportProviderSSHTest {

    /** Polls the transport until the text shows in its replies or the channel closes. */
    private static String readUntil(CliTransportProviderSSH ssh, String text) throws Exception {
        StringBuilder got = new StringBuilder();
        byte[] buffer = new byte[256];
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (!got.toString().contains(text) && System.nanoTime() < end) {
            // A full buffer is requested only when available reports bytes. Otherwise a
            // zero-length read still lets a negative result end the loop once the channel has
            // closed.
            int n = ssh.read(buffer, ssh.available() > 0 ? buffer.length : 0);
            if (n < 0) {
                break;
            }
            got.append(new String(buffer, 0, n));
            Thread.sleep(10);
        }
        return got.toString();
    }

    @Test
    @Timeout(40)
    void sendsCommandOverShellAndSeesCloseAsEnd() throws Exception {
        System.setProperty("CLI_HOST", Servers.host());
        System.setProperty("CLI_PORT", Servers.get("SSH_PORT"));
        System.setProperty("CLI_LOGIN_USERNAME", Servers.user());
        System.setProperty("CLI_LOGIN_PASSWORD", Servers.password());
        CliTransportProviderSSH ssh = new CliTransportProviderSSH();
        ssh.connect();
        try {
            assertTrue(ssh.isConnected());
            ssh.write("show version\n".getBytes());
            // 'show' is not a shell command, so this reply proves the text reached a remote shell.
            assertTrue(readUntil(ssh, "show: command not found").contains("show: command not found"));
            ssh.write("echo TERM=$TERM; exit\n".getBytes());
            assertTrue(readUntil(ssh, "TERM=dumb").contains("TERM=dumb"));
            // The text never appears, so this returns only when the channel closes after exit or
            // the 15 second limit passes.
            readUntil(ssh, "\0never");
            assertEquals(-1, ssh.available());
            assertEquals(-1, ssh.read(new byte[16], 16));
        } finally {
            ssh.disconnect();
        }
    }

    @Test
    @Timeout(40)
    void keepsTheHostKeyAndRefusesAnother(@TempDir Path home) throws Exception {
        System.setProperty("CLI_HOST", Servers.host());
        System.setProperty("CLI_PORT", Servers.get("SSH_PORT"));
        System.setProperty("CLI_LOGIN_USERNAME", Servers.user());
        System.setProperty("CLI_LOGIN_PASSWORD", Servers.password());
        String oldHome = System.getProperty("user.home");
        // This folder has no .ssh yet, so the first connect has to record the host key itself.
        System.setProperty("user.home", home.resolve("new").toString());
        try {
            CliTransportProviderSSH first = new CliTransportProviderSSH();
            first.connect();
            first.disconnect();
            assertTrue(Files.readString(home.resolve("new/.ssh/known_hosts")).startsWith("[" + Servers.host() + "]:"));
            Servers.otherHostKeys(home);
            // otherHostKeys wrote home/.ssh, not home/new/.ssh, so the next connect only meets the
            // wrong keys after user.home moves here.
            System.setProperty("user.home", home.toString());
            JSchException refused = assertThrows(JSchException.class, () -> new CliTransportProviderSSH().connect());
            assertTrue(refused.getMessage().startsWith("HostKey has been changed"), refused.getMessage());
        } finally {
            // user.home is JVM-wide and read by later tests, so it is put back even when an
            // assertion fails.
            System.setProperty("user.home", oldHome);
        }
    }
}
