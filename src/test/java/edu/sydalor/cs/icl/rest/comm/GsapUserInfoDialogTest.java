/*
 * Each prompt blocks its caller until answered, so the test starts it on a pool thread or through
 * CompletableFuture. It then calls answer on the test thread to wait for the dialog and click its
 * buttons on the event thread, and reads the prompt's result with a 20 second limit.
 * setHeadless(false) comes first in each test so prompts appear as windows. find and button search
 * a window's component tree for the part to use.
 */
package edu.sydalor.cs.icl.rest.comm;

import static org.junit.jupiter.api.Assertions.*;

import edu.sydalor.cs.icl.rest.swing.ListMessageDialog;
import edu.sydalor.cs.icl.rest.swing.OpenDialog;
import edu.sydalor.cs.icl.rest.swing.PwdInputDialog;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** GsapUserInfo's questions and the open dialog as real dialogs under Xvfb, answered by clicking their buttons. */
@Timeout(60)
class GsapUserInfoDialogTest {

    @Test
    void hostKeyQuestionAndPasswordDialogs() throws Exception {
        GsapUserInfo.setHeadless(false);
        GsapUserInfo ui = new GsapUserInfo();

        // supplyAsync runs the prompt on the common pool, leaving this thread free to answer the
        // dialog.
        CompletableFuture<Boolean> yes = CompletableFuture.supplyAsync(() -> ui.promptYesNo("Host key", "Accept the host key?"));
        answer(ListMessageDialog.class, w -> {
            find(w, JList.class).setSelectedIndex(0);
            button(w, "Accept").doClick();
        });
        assertTrue(yes.get(20, TimeUnit.SECONDS));

        CompletableFuture<Boolean> pwd = CompletableFuture.supplyAsync(() -> ui.promptPassword("Password for devtest"));
        answer(PwdInputDialog.class, w -> {
            find(w, JPasswordField.class).setText("s3cret");
            button(w, "Ok").doClick();
        });
        assertTrue(pwd.get(20, TimeUnit.SECONDS));
        assertEquals("s3cret", ui.getPassword());

        // This uses a fresh instance, and Cancel must make the passphrase prompt return false.
        CompletableFuture<Boolean> cancel = CompletableFuture.supplyAsync(() -> new GsapUserInfo().promptPassphrase("Passphrase"));
        answer(PwdInputDialog.class, w -> button(w, "Cancel").doClick());
        assertFalse(cancel.get(20, TimeUnit.SECONDS));

        OpenDialog open = new OpenDialog(null, true);
        CompletableFuture<Integer> go = CompletableFuture.supplyAsync(() -> open.getInput("/tmp/a.xml"));
        answer(OpenDialog.class, w -> {
            find(w, JTextField.class).setText("/tmp/b.xml");
            button(w, "Go").doClick();
        });
        assertEquals(OpenDialog.OK_OPTION, go.get(20, TimeUnit.SECONDS));
        assertEquals("/tmp/b.xml", open.getFileLocation());
    }

    @Test
    void equalQuestionsAreEachAnsweredAndPurgeForgetsThePassword() throws Exception {
        GsapUserInfo.setHeadless(false);
        GsapUserInfo ui = new GsapUserInfo();
        ExecutorService pool = Executors.newFixedThreadPool(2);
        Future<Boolean> first = pool.submit(() -> ui.promptYesNo("Host key", "Accept the host key?"));
        // No action here: this only waits until the first question is showing, so the second one
        // is asked while the first still waits.
        answer(ListMessageDialog.class, w -> {});
        Future<Boolean> second = pool.submit(() -> ui.promptYesNo("Host key", "Accept the host key?"));
        // answer takes any showing dialog of the type, possibly the first question's. One Accept
        // with every list entry selected must still make both equal questions return true.
        answer(ListMessageDialog.class, w -> {
            JList<?> list = find(w, JList.class);
            list.setSelectionInterval(0, list.getModel().getSize() - 1);
            button(w, "Accept").doClick();
        });
        assertTrue(first.get(20, TimeUnit.SECONDS));
        assertTrue(second.get(20, TimeUnit.SECONDS));
        pool.shutdown();

        ui.setPassword("s3cret".toCharArray());
        ui.purgePassword(true);
        assertNull(ui.getPassword());
    }

    @Test
    void messageWhileAQuestionWaitsKeepsItsRejectButton() throws Exception {
        GsapUserInfo.setHeadless(false);
        GsapUserInfo ui = new GsapUserInfo();
        ExecutorService pool = Executors.newFixedThreadPool(2);
        Future<Boolean> question = pool.submit(() -> ui.promptYesNo("Host key", "Accept the host key?"));
        answer(ListMessageDialog.class, w -> {});
        // The message is shown while the host key question still waits for an answer.
        Future<?> message = pool.submit(() -> ui.showMessage("The server greets each user who logs in to it."));
        answer(ListMessageDialog.class, w -> {
            find(w, JList.class).setSelectedIndex(0);
            button(w, "Reject").doClick();
        });
        // Reject answered the question, so it returns false while the message's dialog is still
        // open.
        assertFalse(question.get(20, TimeUnit.SECONDS));
        answer(ListMessageDialog.class, w -> {
            find(w, JList.class).setSelectedIndex(0);
            button(w, "Accept").doClick();
        });
        message.get(20, TimeUnit.SECONDS);
        pool.shutdown();
    }

    @Test
    void shortMessageAfterAnAnsweredQuestionCanBeAnswered() throws Exception {
        GsapUserInfo.setHeadless(false);
        GsapUserInfo ui = new GsapUserInfo();
        ExecutorService pool = Executors.newFixedThreadPool(1);
        Future<Boolean> question = pool.submit(() -> ui.promptYesNo("Host key", "Accept the host key?"));
        answer(ListMessageDialog.class, w -> {
            find(w, JList.class).setSelectedIndex(0);
            assertTrue(find(w, javax.swing.JTextArea.class).getText().contains("Accept the host key?"));
            button(w, "Accept").doClick();
        });
        assertTrue(question.get(20, TimeUnit.SECONDS));
        // The one-thread pool is free again, so the message is shown only after the question has
        // been answered.
        Future<?> message = pool.submit(() -> ui.showMessage("Permission denied"));
        answer(ListMessageDialog.class, w -> {
            find(w, JList.class).setSelectedIndex(0);
            button(w, "Ok").doClick();
        });
        message.get(20, TimeUnit.SECONDS);
        pool.shutdown();
    }

    /** Waits for a showing window of the type, then acts on it on the event thread. */
    static void answer(Class<? extends Window> type, Consumer<Window> act) throws Exception {
        // Up to 200 rounds 100 ms apart, about 20 seconds of waiting, before the test fails.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    // A 300 ms pause follows the window first showing, then act runs on the event
                    // thread. invokeAndWait returns only after act has finished.
                    Thread.sleep(300);
                    SwingUtilities.invokeAndWait(() -> act.accept(w));
                    return;
                }
            }
            Thread.sleep(100);
        }
        fail("no " + type.getSimpleName() + " shown");
    }

    /**
     * Depth-first search that returns the first visible component of the type, c itself included,
     * or null. A hidden container is still searched, so its visible children can be found.
     */
    static <T> T find(Component c, Class<T> type) {
        if (type.isInstance(c) && c.isVisible())
            return type.cast(c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                T t = find(k, type);
                if (t != null)
                    return t;
            }
        return null;
    }

    static AbstractButton button(Component c, String text) {
        // Same search as find, matched by exact button text. Calling equals on text handles a
        // button whose text is null.
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isVisible())
            return (AbstractButton) c;
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                AbstractButton b = button(k, text);
                if (b != null)
                    return b;
            }
        return null;
    }
}
