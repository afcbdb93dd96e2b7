// Stand-in for a browser's applet viewer (JDK 17 has none): a frame that hosts
// com.garlafen.ssh2term.SSH2TermApplet and gives it its <param> values through an AppletStub.
package devtools.applethost;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;

import com.garlafen.ssh2term.SSH2TermApplet;

/**
 * Usage: SSH2TermAppletHost [name=value ...], e.g. Socket.host=127.0.0.1 Socket.port=2222
 * SSH.user=devtest SSH.password=devtest-pw; width and height give the applet size (600 x 400).
 */
@SuppressWarnings("removal")
public final class SSH2TermAppletHost implements AppletStub {

    private final Properties params = new Properties();

    public static void main(String[] args) {
        SSH2TermAppletHost host = new SSH2TermAppletHost();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                host.params.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        host.start();
    }

    /** Shows the frame with the applet, then runs init and start as a browser would. */
    public SSH2TermApplet start() {
        final SSH2TermApplet applet = new SSH2TermApplet();
        applet.setStub(this);
        final JFrame frame = new JFrame(params.getProperty("title", "SSH2TermApplet"));
        frame.getContentPane().add(applet);
        frame.setSize(Integer.parseInt(params.getProperty("width", "600")),
                Integer.parseInt(params.getProperty("height", "400")));
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
                System.exit(0);
            }
        });
        frame.setVisible(true);
        frame.validate();
        applet.init();
        applet.start();
        return applet;
    }

    public Properties getParams() {
        return params;
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public URL getCodeBase() {
        try {
            return new URL("http://127.0.0.1/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getParameter(String name) {
        return params.getProperty(name);
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
