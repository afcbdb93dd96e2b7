/*
 * Connects FTPHandler to the loopback FTP, FTPS, explicit-TLS and SFTP servers named in Servers
 * and checks its log. It also runs TestFTPMain as a child JVM with a bad password to check its
 * exit code and output. A client pointed at a socket that never replies must give up on connect,
 * and the host-key check is repeated for SFTP with user.home in a temp folder.
 */
package com.lanmeren.trinity.testftp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import devtools.Servers;

class TestFTPMainTest {

    /**
     * Each row gives a scheme, a Servers port key optionally followed by a query, and text the log
     * must hold. An empty expected text always matches, so those rows test only the connect and
     * the user line.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "''       | FTP_PORT | Test connection, use FTP",
        "ftp://   | FTP_PORT | Test connection, use FTP",
        "ftps://  | FTPS_PORT | use FTPS Implicit TLS",
        "ftps://  | FTPES_PORT | Connection failed, use FTPS Explicit TLS",
        "ftpes:// | FTPES_PORT | ''",
        "sftp://  | SSH_PORT?encoding=UTF-8 | ''" })
    @Timeout(60)
    void logsIn(String scheme, String port, String logged) throws Exception {
        String[] p = port.split("\\?");
        String server = scheme + Servers.host() + ":" + Servers.port(p[0]) + (p.length > 1 ? "?" + p[1] : "");
        FTPHandler handler = new FTPHandler(server, Servers.user(), Servers.password());
        try {
            assertTrue(handler.connect());
            assertTrue(handler.getLog().contains(logged), handler.getLog());
            assertTrue(handler.getLog().contains("Connected as user [devtest]"), handler.getLog());
        } finally {
            handler.disconnect();
        }
    }

    @Test
    @Timeout(60)
    void wrongPasswordExitsOneWithLog() throws Exception {
        // The child uses this JVM's java binary and classpath, so it runs the classes under test.
        // stderr is merged so that one stream holds all output.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), TestFTPMain.class.getName(),
                "-server", "ftp://" + Servers.host() + ":" + Servers.port("FTP_PORT"),
                "-userid", Servers.user(), "-pwd", "wrong-pw").redirectErrorStream(true).start();
        // Output is read to its end before waiting, so the child can't stall on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertEquals(1, p.exitValue(), out);
        assertTrue(out.contains("530: failed to login as user [devtest]"), out);
    }

    /**
     * SEPARATE_THREAD lets the timeout fail the test even if connect blocks and ignores
     * interruption.
     */
    @Test
    @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void silentServerTimesOutInsteadOfHanging() throws Exception {
        // Port 0 takes any free loopback port. The socket is never accepted or written to, so the
        // connection opens but no greeting ever arrives.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            FTPClientHandlerApachCommonImpl ftps = new FTPClientHandlerApachCommonImpl(
                    "127.0.0.1:" + silent.getLocalPort(), "UTF-8", new StringBuilder(), true, false);
            assertThrows(FTPHandlerException.class, () -> ftps.connect(2000, "u", "p"));
        }
    }

    @Test
    @Timeout(60)
    void sftpKeepsTheHostKeyAndRefusesAnother(@TempDir Path home) throws Exception {
        String oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        String server = "sftp://" + Servers.host() + ":" + Servers.port("SSH_PORT");
        try {
            FTPHandler first = new FTPHandler(server, Servers.user(), Servers.password());
            assertTrue(first.connect());
            first.disconnect();
            assertTrue(Files.readString(home.resolve(".ssh/known_hosts")).startsWith("[" + Servers.host() + "]:"));
            // Only the fresh keys are now listed for this host and port, so the second handler
            // must fail and log the mismatch.
            Servers.otherHostKeys(home);
            FTPHandler other = new FTPHandler(server, Servers.user(), Servers.password());
            assertThrows(FTPHandlerException.class, other::connect);
            assertTrue(other.getLog().contains("HostKey has been changed"), other.getLog());
        } finally {
            System.setProperty("user.home", oldHome);
        }
    }
}
