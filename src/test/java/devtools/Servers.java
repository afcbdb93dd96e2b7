package devtools;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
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
}
