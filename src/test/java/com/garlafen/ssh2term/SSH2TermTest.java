package com.garlafen.ssh2term;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import devtools.Servers;
import devtools.applethost.SSH2TermAppletHost;

/** SSH2Term and its applet against the loopback sshd, in real windows under Xvfb. */
@Timeout(90)
class SSH2TermTest {

    private final List<SSH2Term> terms = new ArrayList<>();

    @AfterEach
    void close() throws Exception {
        for (SSH2Term t : terms) {
            t.disconnect();
            SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(t).dispose());
        }
    }

    /** Starts the application as its main does; without -Socket.host it takes the default host. */
    private SSH2Term start(String title, String... more) throws Exception {
        List<String> args = new ArrayList<>(List.of("-Terminal.title", title, "-Socket.port",
                Servers.get("SSH_PORT"), "-Timeout.seconds", "10", "-SSH.securityWarning", "false"));
        args.addAll(List.of(more));
        SSH2Term.main(args.toArray(new String[0]));
        return find(title);
    }

    private SSH2Term find(String title) throws Exception {
        waitFor(() -> frame(title) != null);
        SSH2Term t = (SSH2Term) component(frame(title), SSH2Term.class);
        terms.add(t);
        return t;
    }

    private static Frame frame(String title) {
        for (Frame f : Frame.getFrames()) {
            if (f.isDisplayable() && title.equals(f.getTitle())) {
                return f;
            }
        }
        return null;
    }

    private static Component component(Container c, Class<?> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = component((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasLabel(Container c, String prefix) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && ((JLabel) child).getText().startsWith(prefix)
                    || child instanceof Container && hasLabel((Container) child, prefix)) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier ok) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!ok.getAsBoolean()) {
            answerHostKey();
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
    }

    private static Window seenPrompt;

    /**
     * Answers the prompt for an unknown host key, as the user does on a first connection, once it was
     * open at the poll before: an earlier click is undone when the option pane handles its own showing.
     */
    private static void answerHostKey() {
        Window prompt = dialog("Warning");
        if (prompt != null && prompt == seenPrompt) {
            SwingUtilities.invokeLater(((JButton) component(prompt, JButton.class))::doClick);
        }
        seenPrompt = prompt;
    }

    /** Waits for the shell's prompt, then types the line. */
    private static void send(SSH2Term t, String line) throws Exception {
        waitForScreen(t, "~$");
        t.getOutputStream().write((line + "\r").getBytes());
        t.getOutputStream().flush();
    }

    /** The whole screen and scroll-back, through Copy All and the clipboard. */
    private static String screen(SSH2Term t) {
        try {
            SwingUtilities.invokeAndWait(() -> SSH2Term.copyAllOf(t));
            return clipboard();
        } catch (Exception e) {
            return "";
        }
    }

    private static void waitForScreen(SSH2Term t, String text) throws InterruptedException {
        waitFor(() -> screen(t).contains(text));
    }

    /** Types the line without waiting for a prompt on the screen. */
    private static void type(SSH2Term t, String line) throws Exception {
        t.getOutputStream().write((line + "\r").getBytes());
        t.getOutputStream().flush();
    }

    /** Clears the screen and leaves the prompt on the given row, counted from 0. */
    private static void promptOnRow(SSH2Term t, int row) throws Exception {
        send(t, "printf '\\033[H\\033[2J'; seq 1 " + row);
        waitFor(() -> screen(t).matches("(?s).*\n" + row + "\n[^\n]*~\\$.*"));
    }

    /** Changes the window's height by whole rows until the terminal has the given number of rows. */
    private static void resizeToRows(SSH2Term t, String title, int rows) throws Exception {
        int by = rows * SSH2Term.lineHeightOf(t) + SSH2Term.insetsOf(t).top + SSH2Term.insetsOf(t).bottom
                - t.getHeight();
        SwingUtilities.invokeAndWait(() -> frame(title).setSize(frame(title).getWidth(),
                frame(title).getHeight() + by));
        waitFor(() -> SSH2Term.rowsOf(t) == rows);
    }

    /** Drags with the first button from one cell to another of a screen not scrolled, as the user selects text. */
    private static void drag(SSH2Term t, int fromColumn, int fromRow, int toColumn, int toRow) throws Exception {
        int w = SSH2Term.charWidthOf(t), h = SSH2Term.lineHeightOf(t);
        int left = SSH2Term.insetsOf(t).left + 1 + w / 2, top = SSH2Term.insetsOf(t).top + h / 2;
        SwingUtilities.invokeAndWait(() -> {
            long now = System.currentTimeMillis();
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK,
                    left + fromColumn * w, top + fromRow * h, 1, false, MouseEvent.BUTTON1));
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_DRAGGED, now, InputEvent.BUTTON1_DOWN_MASK,
                    left + toColumn * w, top + toRow * h, 0, false, MouseEvent.NOBUTTON));
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_RELEASED, now, 0, left + toColumn * w,
                    top + toRow * h, 1, false, MouseEvent.BUTTON1));
        });
    }

    private static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void runsCommandAfterPasswordLoginOnDefaultHost() throws Exception {
        SSH2Term t = start("t-run", "-SSH.user", Servers.user(), "-SSH.password", Servers.password());
        send(t, "echo ssh2term-$((6*7))");
        waitForScreen(t, "ssh2term-42");
    }

    @Test
    void ticketRunsAsTheGivenUser() throws Exception {
        SSH2Term t = start("t-ticket", "-SSH.ticket", "echo ticket-$((6*7)); sleep 30", "-SSH.user", Servers.user(),
                "-SSH.password", Servers.password());
        waitForScreen(t, "ticket-42");
    }

    @Test
    void wrongPasswordEndsNotConnected() throws Exception {
        SSH2Term t = start("t-bad", "-SSH.user", Servers.user(), "-SSH.password", "wrong");
        waitFor(() -> hasLabel(frame("t-bad"), "Not connected"));
        assertEquals(null, t.getOutputStream());
    }

    @Test
    void loginDialogSuppliesUserAndPassword() throws Exception {
        Thread main = new Thread(() -> {
            try {
                start("t-login");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        main.start();
        waitFor(() -> dialog("SSH Login") != null);
        Window dialog = dialog("SSH Login");
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) component(dialog, JTextField.class)).setText(Servers.user());
            ((JPasswordField) component(dialog, JPasswordField.class)).setText(Servers.password());
            ((JButton) component(dialog, JButton.class)).doClick();
        });
        main.join();
        SSH2Term t = terms.get(0);
        send(t, "echo login-$((1+2))");
        waitForScreen(t, "login-3");
    }

    private static Window dialog(String title) {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) w).getTitle())) {
                return w;
            }
        }
        return null;
    }

    /** Font steps that change the grid, then a resize, must still reach the buffer and the remote pty. */
    @Test
    void resizeAfterFontChangeReachesRemotePty() throws Exception {
        SSH2Term t = start("t-size", "-SSH.user", Servers.user(), "-SSH.password", Servers.password());
        waitForScreen(t, "~$");
        JButton up = SSH2Term.increaseButtonOf(t), down = SSH2Term.decreaseButtonOf(t);
        for (JButton step : List.of(up, up, down, down, down)) {
            SwingUtilities.invokeAndWait(step::doClick);
            Thread.sleep(1000);
        }
        int columns = SSH2Term.columnsOf(t);
        send(t, "stty size");
        waitForScreen(t, SSH2Term.rowsOf(t) + " " + columns);
        SwingUtilities.invokeAndWait(() -> frame("t-size").setSize(1000, 700));
        waitFor(() -> SSH2Term.columnsOf(t) != columns);
        send(t, "stty size");
        waitForScreen(t, SSH2Term.rowsOf(t) + " " + SSH2Term.columnsOf(t));
    }

    @Test
    void pasteSendsClipboardAndWheelScrollsBack() throws Exception {
        SSH2Term t = start("t-paste", "-SSH.user", Servers.user(), "-SSH.password", Servers.password());
        waitForScreen(t, "~$");
        SwingUtilities.invokeAndWait(() -> {
            StringSelection s = new StringSelection("seq 1 100; echo pasted-$((2+3))\r");
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
            SSH2Term.pasteOf(t);
        });
        waitForScreen(t, "pasted-5");
        JScrollBar bar = (JScrollBar) component(frame("t-paste"), JScrollBar.class);
        waitFor(() -> bar.getValue() > 50);
        int bottom = bar.getValue();
        SwingUtilities.invokeAndWait(() -> t.dispatchEvent(new MouseWheelEvent(t, MouseWheelEvent.MOUSE_WHEEL,
                System.currentTimeMillis(), 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -2)));
        assertEquals(bottom - 6, bar.getValue());
    }

    @Test
    void reconnectOpensNewSession() throws Exception {
        SSH2Term t = start("t-again", "-SSH.user", Servers.user(), "-SSH.password", Servers.password());
        send(t, "echo pid-$$-end");
        waitForScreen(t, "-end");
        java.io.OutputStream first = t.getOutputStream();
        t.reconnect();
        waitFor(() -> t.getOutputStream() != first && hasLabel(frame("t-again"), "Connected to"));
        send(t, "echo again-$((1+1))");
        waitForScreen(t, "again-2");
    }

    @Test
    void appletRunsInHostFrame() throws Exception {
        SSH2TermAppletHost host = new SSH2TermAppletHost();
        for (String p : new String[] {"Socket.host=" + Servers.host(), "Socket.port=" + Servers.get("SSH_PORT"),
                "SSH.user=" + Servers.user(), "SSH.password=" + Servers.password(), "SSH.securityWarning=false"}) {
            host.getParams().setProperty(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        }
        SSH2Term t = SSH2TermApplet.getTerminal(host.start());
        terms.add(t);
        send(t, "echo applet-$((3*3))");
        waitForScreen(t, "applet-9");
        assertTrue(SSH2Term.columnsOf(t) > 20);
    }

    /** The font buttons step to both ends of their range; OK in the chooser opened on a 24 point font keeps 24. */
    @Test
    void fontStepsReachBothEndsAndChooserKeepsLargestSize() throws Exception {
        SSH2Term t = start("t-font", "-SSH.user", Servers.user(), "-SSH.password", Servers.password());
        JButton up = SSH2Term.increaseButtonOf(t), down = SSH2Term.decreaseButtonOf(t);
        while (down.isEnabled()) {
            SwingUtilities.invokeAndWait(down::doClick);
        }
        assertEquals(8, SSH2Term.fontOf(t).getSize());
        while (up.isEnabled()) {
            SwingUtilities.invokeAndWait(up::doClick);
        }
        assertEquals(20, SSH2Term.fontOf(t).getSize());
        SSH2Term.setFontOf(t, SSH2Term.fontOf(t).deriveFont(24f));
        SwingUtilities.invokeLater(() -> new FontChooserAction(t, "Font...", null).actionPerformed(null));
        waitFor(() -> dialog("Font Settings") != null);
        SwingUtilities.invokeAndWait(() -> button(dialog("Font Settings"), "OK").doClick());
        waitFor(() -> dialog("Font Settings") == null);
        assertEquals(24, SSH2Term.fontOf(t).getSize());
    }

    private static JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            JButton found = child instanceof JButton && text.equals(((JButton) child).getText()) ? (JButton) child
                    : child instanceof Container ? button((Container) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Declining an unknown host key leaves the terminal not connected. */
    @Test
    void decliningUnknownHostKeyDoesNotConnect() throws Exception {
        SSH2Term t = start("t-key", "-SSH.user", Servers.user(), "-SSH.password", Servers.password());
        while (dialog("Warning") == null) {
            Thread.sleep(100);
        }
        JButton yes = (JButton) component(dialog("Warning"), JButton.class);
        SwingUtilities.invokeAndWait(((JButton) yes.getParent().getComponent(1))::doClick); // no
        waitFor(() -> hasLabel(frame("t-key"), "Not connected"));
        assertEquals(null, t.getOutputStream());
    }

    /** Erase, cursor, insert-line and scroll-region sequences leave the screen as a VT100 does. */
    @Test
    void screenSequencesActAsOnVt100() throws Exception {
        SSH2Term t = start("t-vt", "-SSH.user", Servers.user(), "-SSH.password", Servers.password());
        // Erase 3 characters; erase up to the cursor; a mark (\043) in the last column of two rows,
        // then erase to the end of the line and of the screen.
        send(t, "printf '\\033[H\\033[2Jabcdefghij\\r\\033[3X\\nabcdefghij\\033[5D\\033[1K\\nK\\033[99C\\043\\r\\n"
                + "\\033[99C\\043\\033[A\\033[K\\033[J\\n'; echo erased-$((1+1))");
        waitForScreen(t, "erased-2");
        assertTrue(screen(t).contains("   defghij\n      ghij\nK\nerased-2"), screen(t));
        assertFalse(screen(t).contains("#"), screen(t));
        // A row without a column after a full position; a line inserted above B; a region with
        // only its top row, scrolled at its bottom, then reset.
        send(t, "printf '\\033[H\\033[2J\\033[1;5Hx\\033[1Hy\\033[3HA\\nB\\nC\\033[A\\033[LI"
                + "\\033[3r\\033[99B\\nZ\\033[r\\033[99B\\n'; echo moved-$((2+2))");
        waitForScreen(t, "moved-4");
        assertTrue(screen(t).contains("y   x\n\n I\nB\nC\n"), screen(t));
        // Erase to the end of the screen on the bottom row, or to its start on the top row, keeps
        // the rest of the row.
        send(t, "printf '\\033[H\\033[2Jtop-row\\033[4D\\033[1J\\033[99B\\rkeep-me\\033[3D\\033[J\\n'; "
                + "echo erased-$((3+3))");
        waitForScreen(t, "erased-6");
        assertTrue(screen(t).contains("    row\n"), screen(t));
        assertTrue(screen(t).contains("\nkeep\nerased-6"), screen(t));
    }

    /**
     * Shrinking the window below the cursor row, or to just that row, keeps the session through the output that
     * follows and keeps every line.
     */
    @Test
    void shrinkBelowCursorRowKeepsSession() throws Exception {
        SSH2Term t = start("t-shrink", "-SSH.user", Servers.user(), "-SSH.password", Servers.password());
        promptOnRow(t, 15);
        resizeToRows(t, "t-shrink", 11);
        type(t, "seq 1 250; echo shrunk-$((2+2))");
        waitFor(() -> screen(t).contains("shrunk-4") || hasLabel(frame("t-shrink"), "Not connected"));
        assertTrue(screen(t).contains("shrunk-4"), screen(t));
        // Shrunk and grown again before any output.
        SSH2Term u = start("t-regrow", "-SSH.user", Servers.user(), "-SSH.password", Servers.password());
        promptOnRow(u, 15);
        int rows = SSH2Term.rowsOf(u);
        resizeToRows(u, "t-regrow", 11);
        resizeToRows(u, "t-regrow", rows);
        type(u, "seq 1 250; echo regrown-$((2+3))");
        waitFor(() -> screen(u).contains("regrown-5") || hasLabel(frame("t-regrow"), "Not connected"));
        assertTrue(screen(u).contains("regrown-5"), screen(u));
        // Shrunk to just the cursor row: the command line and its output stay on the screen.
        SSH2Term v = start("t-edge", "-SSH.user", Servers.user(), "-SSH.password", Servers.password());
        promptOnRow(v, 15);
        resizeToRows(v, "t-edge", 15);
        type(v, "echo kept-$((3+4))");
        waitForScreen(v, "kept-7\n");
        assertTrue(screen(v).contains("~$ echo kept-$((3+4))\nkept-7\n"), screen(v));
    }

    /** A drag copies the text between its ends in reading order, whichever way it goes. */
    @Test
    void dragCopiesSelectionInReadingOrder() throws Exception {
        SSH2Term t = start("t-drag", "-SSH.user", Servers.user(), "-SSH.password", Servers.password());
        send(t, "printf '\\033[H\\033[2J'; for r in 0 1 2 3 4 5; do echo r$r:abcdefghijklmnop; done");
        waitForScreen(t, "r5:abcdefghijklmnop");
        // Up and to the right.
        drag(t, 2, 5, 12, 3);
        assertEquals("jklmnop\nr4:abcdefghijklmnop\nr5", clipboard());
        // Past the left edge; above the top with no scroll-back; up and past the right edge.
        drag(t, 5, 4, -3, 4);
        assertEquals("r4:ab", clipboard());
        drag(t, 5, 1, 2, -2);
        assertEquals("r0:abcdefghijklmnop\nr1:ab", clipboard());
        drag(t, 2, 5, 200, 3);
        assertEquals("\nr4:abcdefghijklmnop\nr5", clipboard());
    }
}
