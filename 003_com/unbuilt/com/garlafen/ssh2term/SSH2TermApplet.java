/*
 * Applet entry point. init reads the page parameters into fields, falling back to defaults on
 * missing or bad values. It then builds an SSH2Term with its surrounding panels, copies the
 * connection settings into it and connects. If the host, user or password is still unknown, it
 * first asks through a modal LoginDialog and returns without connecting when the user cancels.
 * start gives the terminal focus and stop disconnects it; both rely on init having created term.
 */
package com.garlafen.ssh2term;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * An applet which can open a SSH Terminal (SSH2Term) to remote hosts.
 */

public class SSH2TermApplet extends JApplet {
    /**
     * This is created in init before any login prompt, so it exists even when init returns early
     * after a cancelled login.
     */
    SSH2Term term;
    private int bufferSize = 200;
    private String host;
    private int port = 22;
    private int timeoutSeconds = 60;
    private String footer;
    private String user;
    private String password;
    private String ticket;
    private boolean debug = false;
    private boolean securityWarning = true;
    private boolean autoWrap = true;

    /**
     * get parameters from HTML page.
     */
    public void init() {
        // get build info
        AboutInfo aboutInfo = new AboutInfo();
        System.out.println("Build Date: " + aboutInfo.getBuildDate());
        System.out.println(
                "Version Number: " + aboutInfo.getVersionNumber() + "."
                        + aboutInfo.getBuildNumber());

        String param;

        if ((param = getParameter("Terminal.buffer")) != null) {
            try {
                bufferSize = Integer.parseInt(param);
                // Out-of-range values are clamped to 24..2000; for example, 10 becomes 24 and 5000
                // becomes 2000. A non-numeric value keeps the default of 200.
                if (bufferSize < 24)
                    bufferSize = 24;
                else if (bufferSize > 2000)
                    bufferSize = 2000;
            } catch (Exception e) {
                System.out.println("Terminal buffer is wrong: " + param);
                System.out.println("error: " + e);
            }
        }

        // terminal size
        if ((param = getParameter("Terminal.size")) != null) {
            try {
                int comma = param.indexOf(',');
                // The value needs one wrapper character at each end around a pair such as
                // "(80,24)". The text from the second character to the comma and from after the
                // comma to the last character must each parse as an int, or the value and error
                // are printed. Without a comma, indexOf returns -1 and substring throws into the
                // same catch.
                Integer.parseInt(param.substring(1, comma).trim());
                Integer.parseInt(
                        param.substring(comma + 1, param.length() - 1).trim());
            } catch (Exception e) {
                System.out.println("Terminal size is wrong: " + param);
                System.out.println("error: " + e);
            }
        }

        // terminal footer message
        footer = getParameter("Terminal.footer");
        if (footer == null) {
            footer = "";
        }

        // terminal auto wrap
        if ((param = getParameter("Terminal.autoWrap")) != null) {
            // Only the text "false", in any case, turns wrapping off, and any other value keeps
            // the default of true. SSH.securityWarning below follows the same rule, while
            // SSH.debug is turned on only by "true".
            if (param.equalsIgnoreCase("false")) {
                autoWrap = false;
            }
        }

        // socket host address
        host = getParameter("Socket.host");
        if (host == null) {
            // Without Socket.host, the host of the applet's own code base is used.
            host = getCodeBase().getHost();
        }

        // socket host port
        if ((param = getParameter("Socket.port")) != null) {
            try {
                // A non-numeric port keeps 22; Timeout.seconds below likewise keeps 60.
                port = Integer.parseInt(param);
            } catch (Exception e) {
                System.out.println("Socket port is wrong: " + param);
                System.out.println("error: " + e);
            }
        }

        // timeout seconds
        if ((param = getParameter("Timeout.seconds")) != null) {
            try {
                timeoutSeconds = Integer.parseInt(param);
            } catch (Exception e) {
                System.out.println("Timeout seconds is wrong: " + param);
                System.out.println("error: " + e);
            }
        }

        user = getParameter("SSH.user");

        password = getParameter("SSH.password");
        ticket = getParameter("SSH.ticket");
        // a ticket login uses fixed service credentials
        if (ticket != null) {
            // Both values are non-null after this, so a ticket login skips the login dialog below
            // whenever a host is known.
            user = "TICKET_USER_PLACEHOLDER";
            password = "TICKET_PASSWORD_PLACEHOLDER";
        }

        if ((param = getParameter("SSH.debug")) != null) {
            if (param.equalsIgnoreCase("true")) {
                debug = true;
            }
        }

        if ((param = getParameter("SSH.securityWarning")) != null) {
            if (param.equalsIgnoreCase("false")) {
                securityWarning = false;
            }
        }

        // prepare other GUI components
        try {
            // This is set before the applet creates any of its Swing components, so they all take
            // the system look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            System.err.println("Error setLookAndFeel: " + e);
        }

        // make sure that the applet frame is resizable
        Window window = SwingUtilities.windowForComponent(this);
        // When the applet's window is a JFrame, that frame is made resizable.
        if (window instanceof JFrame) {
            JFrame frame = (JFrame) window;
            if (!frame.isResizable()) {
                frame.setResizable(true);
            }
        }

        JPanel panel = (JPanel) getContentPane();
        panel.setLayout(new BorderLayout());

        // The terminal starts at the applet's current pixel size, with the font supplied by
        // TerminalFont.
        TerminalFont terminalFont = new TerminalFont();
        // Add terminal.
        term = new SSH2Term((int) getSize().getWidth(),
                (int) getSize().getHeight(), terminalFont.getFont(), bufferSize,
                debug, true);
        panel.add("Center", term);
        // Add surrounding panels
        panel.add("South", term.createFooterPanel(footer));
        panel.add("North", term.createNorthPanel());
        panel.add("East", term.createEastPanel());

        term.setHost(host);
        term.setPort(port);
        term.setTimeoutSeconds(timeoutSeconds);
        term.setUser(user);
        term.setPassword(password);
        term.setTicket(ticket);
        term.setSecurityWarning(securityWarning);
        term.setAutoWrap(autoWrap);

        // validate lays out the content pane, and the setters above run first, so initialize sees
        // both the terminal's bounds and its settings.
        validate();

        // Initialize terminal panel
        term.initialize();

        addComponentListener(new ResizeListener(this));
        term.addFocusListener(new NoOpFocusListener(this));

        // Open SSH Login dialog.
        if (host == null || user == null || password == null) {
            // The prompt needs a Frame owner, taken from the content pane itself if it is a Frame
            // and otherwise from its nearest Frame ancestor.
            LoginDialog loginDialog;
            Container target = getContentPane();
            if (target instanceof Frame) {
                Frame me = (Frame) target;
                System.out.println("*--- ** I am parent = " + me.getName());
                loginDialog = new LoginDialog(me, host);
            } else {
                Frame frame_anc = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
                        target);
                System.out.println(
                        "*--- ** Anncestor = " + frame_anc.getName());
                loginDialog = new LoginDialog(frame_anc, host);
            }
            // show blocks until the modal dialog is disposed by Login, Cancel or Escape.
            loginDialog.show();
            if (!loginDialog.isLoginConfirmed()) {
                System.out.println("User cancelled login");
                return;
            } else {
                // The typed credentials replace any given on the page and are passed to the
                // terminal before it connects.
                user = loginDialog.getUsername();
                password = loginDialog.getPassword();
                term.setUser(user);
                term.setPassword(password);
            }
        }

        // Skipped when the login dialog was cancelled.
        term.connect();
    }

    public void start() {
        term.requestFocus();
    }

    /**
     * This runs on every stop, including when init returned before connecting.
     */
    public void stop() {
        term.disconnect();
    }
}
