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
 * This applet implements SSH2 remote terminal protocol.
 * <p>
 * <blockquote><pre>
 * &lt;applet
 *     codebase = "url"
 *     code = "com.garlafen.ssh2term.SSH2TermApplet"
 *     width = "600"
 *     height = "400"&gt;
 * 
 * &lt;param name = "Terminal.buffer" value="24-2000"&gt;
 * &lt;param name = "Terminal.size" value="(60,24)"&gt;
 * &lt;param name = "Socket.host" value="host_to_connect_to"&gt;
 * &lt;param name = "Socket.port" value="ssh_port"&gt;
 * &lt;param name = "Timeout.seconds" value="seconds"&gt;
 * &lt;param name = "SSH.user" value="user_name"&gt;
 * &lt;param name = "SSH.password" value="psswd"&gt;
 * &lt;param name = "SSH.ticket" value="ticketnumber"&gt;
 * &lt;param name = "SSH.debug" value="true/false"&gt;
 * &lt;param name = "SSH.securityWarning" value="true/false"&gt;
 * &lt;/applet></pre></blockquote>
 */

public class SSH2TermApplet extends JApplet {

    private SSH2Term terminal;
    private int bufferSize = 200; // default buffer size is 200
    private String host;
    private int port = 22; // default port number is 22
    private int timeoutSeconds = 60; // default timeout seconds is 60
    private String user;
    private String password;
    private String ticket;
    private boolean debug = false; // default debug is false
    private boolean showSecurityWarning = true; // default is to display warning

    /** 
     * Initializes the applet.  You never need to call this directly;
     * it is called automatically by the system once the applet is
     * created.  @see Applet#init
     **/
    @Override
    public void init() {
        // Build info is only logged. A missing properties resource prints a null date and version
        // and build number 0.
        BuildInfo buildInfo = new BuildInfo();
        System.out.println("Build Date: " + buildInfo.getBuildDate());
        System.out
                .println("Version Number: " + buildInfo.getVersionNumber() + "."
                        + buildInfo.getBuildNumber());

        String temp;

        // Get terminal.buffer parameter
        if ((temp = this.getParameter("Terminal.buffer")) != null) {
            // Text that is not a number keeps the default of 200. Numbers are clamped to 24..2000,
            // so 5 becomes 24 and 5000 becomes 2000.
            try {
                this.bufferSize = Integer.parseInt(temp);
                if (bufferSize < 24)
                    bufferSize = 24;
                else if (bufferSize > 2000)
                    bufferSize = 2000;
            }
            catch (Exception e) {
                System.out.println("Terminal buffer is wrong: " + temp);
                System.out.println("error: " + e);
            }
        }

        // Get terminal.size parameter
        if ((temp = this.getParameter("Terminal.size")) != null) {
            // Only checks the "(cols,rows)" form by skipping the first and last characters, so
            // "(60,24)" gives 60 and 24. A malformed value is just logged.
            try {
                int commaIndex = temp.indexOf(',');
                Integer.parseInt(temp.substring(1, commaIndex).trim());
                Integer.parseInt(temp.substring(commaIndex + 1, temp
                        .length() - 1).trim());
            }
            catch (Exception e) {
                System.out.println("Terminal size is wrong: " + temp);
                System.out.println("error: " + e);
            }
        }

        // Get socket.host parameter
        if ((this.host = this.getParameter("Socket.host")) == null) {
            // Without Socket.host, the host the applet was loaded from is used.
            this.host = getCodeBase().getHost();
        }

        // Get socket.port parameter
        if ((temp = this.getParameter("Socket.port")) != null) {
            // An unparsable port keeps 22, and timeout below keeps 60. Neither value is
            // range-checked.
            try {
                this.port = Integer.parseInt(temp);
            }
            catch (Exception e) {
                System.out.println("Socket port is wrong: " + temp);
                System.out.println("error: " + e);
            }
        }

        // Get timeout.seconds parameter
        if ((temp = this.getParameter("Timeout.seconds")) != null) {
            try {
                this.timeoutSeconds = Integer.parseInt(temp);
            }
            catch (Exception e) {
                System.out.println("Timeout seconds is wrong: " + temp);
                System.out.println("error: " + e);
            }
        }

        // Get ssh.user parameter
        this.user = this.getParameter("SSH.user");

        // Get ssh.password parameter
        this.password = this.getParameter("SSH.password");

        // Get ssh.ticket parameter
        this.ticket = this.getParameter("SSH.ticket");
        // A ticket overrides SSH.user and SSH.password with fixed values. The login dialog then
        // opens only if host is null.
        if (this.ticket != null) {
            this.user = "ticket_user";
            this.password = "PASSWORD_PLACEHOLDER";
        }

        // Get ssh.debug parameter
        if ((temp = this.getParameter("SSH.debug")) != null
                && temp.equalsIgnoreCase("true"))
            this.debug = true;

        // Get ssh.securityWarning parameter
        if ((temp = this.getParameter("SSH.securityWarning")) != null
                && temp.equalsIgnoreCase("false"))
            this.showSecurityWarning = false;

        // If the system look and feel fails, the error is logged and the default look stays.
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception e)
        {
            System.err.println("Error setLookAndFeel: " + e);
        }
        // When hosted in a JFrame, the frame is made resizable so the terminal can be enlarged.
        Window win = SwingUtilities.windowForComponent(this);
        if (win instanceof JFrame)
        {
            JFrame frame = (JFrame) win;
            if (!frame.isResizable())
                frame.setResizable(true);
        }
        
        // The content pane is cast to JPanel. The terminal takes the center and its status, tool
        // and scroll-bar panels take the edges.
        final Container      pane = this.getContentPane();
        ((JPanel)pane).setLayout(new BorderLayout());
        this.terminal = new SSH2Term((int)getSize().getWidth(), (int)getSize().getHeight(), bufferSize, debug, true);
        pane.add("Center", terminal);
        pane.add("South", terminal.createStatusPanel());
        pane.add("North", terminal.createToolPanel());
        pane.add("East", terminal.createScrollBar());
        // All connection settings must be set before startConnecting, which runs at the end of
        // init.
        this.terminal.setHost(this.host);
        this.terminal.setPort(this.port);
        this.terminal.setTimeoutSeconds(this.timeoutSeconds);
        this.terminal.setUser(this.user);
        this.terminal.setPassword(this.password);
        this.terminal.setTicket(this.ticket);
        this.terminal.setSecurityWarning(this.showSecurityWarning);
        // Validate first so that fitToWindow works from the laid-out size.
        this.validate();
        this.terminal.fitToWindow();
        // Resizes only flag a pending resize and request a repaint.
        this.addComponentListener(new AppletResizeListener(this));
        this.terminal.addFocusListener(new NoOpFocusListener(this));
        
        // display login dialog if host, user or password is missing
        if (this.host == null || this.user == null || this.password == null)
        {
            // try to display a login dialog
            LoginDialog loginDialog;
            if (pane instanceof Frame)
            {
                System.out.println("*--- ** I am parent = " + pane.getName());
                loginDialog = new LoginDialog((Frame)pane, this.host);
            }
            else
            {
                System.out.println("*--- ** Anncestor = " + SwingUtilities.getAncestorOfClass((frameClass == null ? (frameClass = loadClass("java.awt.Frame")) : frameClass), pane).getName());
                loginDialog = new LoginDialog((Frame)SwingUtilities.getAncestorOfClass((frameClass == null ? (frameClass = loadClass("java.awt.Frame")) : frameClass), pane), this.host);
            }
            loginDialog.show();

            // On cancel, nothing connects.
            if (!loginDialog.isLoginConfirmed())
            {
                System.out.println("User cancelled login");
                return;
            }
            else
            {
                // The dialog values replace user and password, including any given as parameters.
                this.user = loginDialog.getUsername();
                this.password = loginDialog.getPassword();
                this.terminal.setUser(this.user);
                this.terminal.setPassword(this.password);
            }
        }
        this.terminal.startConnecting();
    }
    
    /**
     * Called to start the applet.
     **/
    @Override
    public void start()
    {
        // Each start refocuses the terminal, and each stop disconnects it.
        terminal.requestFocus();
    }

    /**
     * Called to halt the applet.
     **/
    @Override
    public void stop()
    {
        terminal.disconnect();
    }

    
    /**
     * Caches the Class of java.awt.Frame, loaded on first use by the ancestor lookup in init.
     */
    private static Class frameClass;
    private static Class loadClass(String s)
    {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e) {
            // Turns the checked exception into an Error, so callers need no handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Lets package listeners reach the terminal. It is null until init has run.
     */
    static SSH2Term getTerminal(SSH2TermApplet applet)
    {
        return applet.terminal;
    }

}
