/*
 * Loads stubs/servers.properties once, relative to the working directory, when the class is first
 * used. An IOException there becomes an IllegalStateException, so every test touching Servers
 * fails at class initialization. The accessors are plain lookups, and otherHostKeys builds a
 * known_hosts file that names keys other than the server's.
 */
package devtools;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;

/** Test helper: the loopback servers' settings, as stubs/servers.sh starts them. */
public final class Servers {
    private static final Properties P = new Properties();
    static {
        try (Reader r = new FileReader("stubs/servers.properties")) {
            P.load(r);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Servers() {
    }

    public static String get(String key) {
        return P.getProperty(key);
    }

    public static int port(String key) {
        // A missing key gives null here, and Integer.parseInt then throws NumberFormatException.
        return Integer.parseInt(get(key));
    }

    public static String host() {
        return get("SSH_HOST");
    }

    public static String user() {
        return get("TEST_USER");
    }

    public static String password() {
        return get("TEST_PASSWORD");
    }

    /** Writes home/.ssh/known_hosts naming fresh RSA and Ed25519 keys, not the sshd's, for its address. */
    public static void otherHostKeys(Path home) throws Exception {
        Files.createDirectories(home.resolve(".ssh"));
        StringBuilder sb = new StringBuilder();
        for (int type : new int[] {KeyPair.RSA, KeyPair.ED25519}) {
            KeyPair k = KeyPair.genKeyPair(new JSch(), type, 2048);
            // Each line reads [host]:port, key type, base64 public key, the same bracketed form
            // the tests expect in a recorded known_hosts.
            sb.append("[" + host() + "]:" + port("SSH_PORT") + " " + k.getKeyTypeString() + " "
                    + Base64.getEncoder().encodeToString(k.getPublicKeyBlob()) + "\n");
        }
        // Replaces any existing file.
        Files.writeString(home.resolve(".ssh/known_hosts"), sb);
    }
}
