/*
 * Drives the teamFrame Swing window the way a user would. Each test gets its own temp directory as
 * the polygon location, and a fresh frame opened on the event thread; close() disposes every
 * window afterwards. The helpers edt, waitFor, find and click let the test thread act on the event
 * thread and poll for dialogs. The tests build a FASTA team, run it through the pre-run dialog,
 * save and reopen it, and compile robots from source. They also check the restart launcher script
 * and call two built-in robots directly.
 */
package Sight.tools.Team;

import static org.junit.jupiter.api.Assertions.*;

import Sight.Agents.Initiators.fastaReader;
import Sight.Agents.Initiators.idReader;
import Sight.Agents.Initiators.justSequence;
import Sight.tools.teamFrame;
import Sight.tools.xCreator.Options;
import Sight.util.Pizza.compiler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The team generator in its window under Xvfb, driven as a user would. */
@Timeout(120)
class pnTeamTest {
  /**
   * Run outputs such as myTeam.txt, myTeam.sh and teams/myTeam.class appear here.
   */
  @TempDir Path dir;
  pnTeam pn;

  @BeforeEach
  void open() throws Exception {
    // The property, Options.defaultPolygon and the cleared properties all reset the location and
    // options, so nothing carries over from an earlier test.
    System.setProperty("sight.polygon", dir.toString());
    Options.defaultPolygon = dir.toString();
    Options.current.properties.clear();
    // invokeAndWait ensures pn is set before the test body reads it.
    SwingUtilities.invokeAndWait(() -> {
      teamFrame f = new teamFrame();
      f.setDefaultCloseOperation(teamFrame.DISPOSE_ON_CLOSE);
      f.setVisible(true);
      pn = f.pn;
    });
  }

  @AfterEach
  void close() throws Exception {
    // Disposes every window, including dialogs and file choosers a failed test left open.
    SwingUtilities.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
  }

  static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  static void set(pnAgent a, String field, String v) {
    // settings maps a field name to its text component; an unknown field name fails with a
    // NullPointerException.
    a.settings.get(field).setText(v);
  }

  /** waits for a shown window holding a component of the type */
  static <T> T waitFor(Class<T> type) throws Exception {
    // Polls only showing windows, up to 400 times 100 ms, about 40 seconds, before failing.
    for (int i = 0; i < 400; i++) {
      for (Window w : Window.getWindows())
        if (w.isShowing()) {
          T c = find(w, type);
          if (c != null) return c;
        }
      Thread.sleep(100);
    }
    throw new AssertionError("no " + type.getSimpleName() + " shown");
  }

  static <T> T find(Component c, Class<T> type) {
    // Depth-first search that returns the first match, counting c itself.
    if (type.isInstance(c)) return type.cast(c);
    if (c instanceof Container)
      for (Component k : ((Container) c).getComponents()) {
        T t = find(k, type);
        if (t != null) return t;
      }
    return null;
  }

  static void click(Container c, String text) {
    for (Component k : c.getComponents()) {
      // Clicks every button with that text anywhere in the tree, not only the first one.
      if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) ((AbstractButton) k).doClick();
      else if (k instanceof Container) click((Container) k, text);
    }
  }

  /** FASTA source, a string filter and a numeric filter below it */
  void fastaTeam() throws Exception {
    // agents[0] is the string filter and agents[1] the numeric filter, in the order they were
    // added.
    edt(() -> {
      pn.rbFastaReader.doClick();
      pn.bAddStringFilter.doClick();
      set(pn.getAgents()[0], "pattern", "ATG");
      pn.bAddNumericFilter.doClick();
      set(pn.getAgents()[1], "min", "6");
    });
  }

  /** runs the team with "Run team"; the pre-run dialog gets the task and the button */
  void runTeam(String task, String button) throws Exception {
    // The click is queued rather than awaited, so the test thread can go on to poll for the
    // pre-run dialog while the click is handled.
    SwingUtilities.invokeLater(() -> pn.bRunCurrent.doClick());
    // The window that holds the found component's task field is used as the dialog that gets the
    // task text and the button click.
    frmPreRun fp = (frmPreRun) SwingUtilities.getWindowAncestor(waitFor(frmPreRun.class).lsTask);
    edt(() -> {
      fp.lsTask.setText(task);
      click(fp.getContentPane(), button);
    });
  }

  @Test
  void generatedTeamRunsOnFastaFile() throws Exception {
    fastaTeam();
    Path fa = dir.resolve("seq.fa");
    // s2 lacks ATG and s3 is only 4 long, under the minimum of 6, so only s1 passes; its two lines
    // join into ATGAAACCC.
    Files.writeString(fa, ">s2 no start\nCCCCCC\n>s3 short\nATGC\n>s1 kept\nATGAAA\nCCC\n");
    runTeam(fa.toString(), "Run");
    File out = dir.resolve("myTeam.txt").toFile();
    // Waits up to about 60 seconds for the output to mention s1.
    for (int i = 0; i < 600 && !(out.exists() && Files.readString(out.toPath()).contains("s1")); i++) Thread.sleep(100);
    String s = Files.readString(out.toPath());
    assertTrue(s.contains("id=s1") && s.contains("sequence=ATGAAACCC"), s);
    assertFalse(s.contains("s2") || s.contains("s3"), s);
    // The run also leaves the team's compiled class under teams/.
    assertTrue(new File(dir.toFile(), "teams/myTeam.class").exists());
  }

  @Test
  void savedTeamOpensAndCancelOpensNothing() throws Exception {
    fastaTeam();
    File team = dir.resolve("t.team").toFile();
    edt(() -> {
      // With currentFile set, the test never has to drive a chooser to save; the new team and the
      // id reader then make the reopen restore both agents and the FASTA reader.
      pn.currentFile = team;
      pn.mnTmSave_actionPerformed(null);
      pn.mnNew_actionPerformed(null);
      pn.rbIdReader.doClick();
    });
    assertEquals(0, pn.getAgents().length);
    // Opening shows a JFileChooser, so the call is queued and the test drives the chooser itself.
    SwingUtilities.invokeLater(() -> pn.mnTmOpen_actionPerformed(null));
    JFileChooser c = waitFor(JFileChooser.class);
    edt(() -> { c.setSelectedFile(team); c.approveSelection(); });
    for (int i = 0; i < 100 && pn.getAgents().length < 2; i++) Thread.sleep(100);
    pnAgent[] a = pn.getAgents();
    assertEquals(2, a.length);
    assertTrue(pn.rbFastaReader.isSelected());
    assertTrue(pn.initiator instanceof fastaReader);
    assertEquals("ATG", a[0].getSettings().get("pattern"));
    assertEquals(1, pn.pTree.Root.getChildCount());
    // The numeric filter is nested under the string filter's node, matching "below it" in
    // fastaTeam.
    assertSame(a[1], ((javax.swing.tree.DefaultMutableTreeNode) pn.pTree.Root.getChildAt(0).getChildAt(0)).getUserObject());

    // Cancel with a file selected leaves the team as it is
    edt(() -> pn.pTree.remove(a[1]));
    SwingUtilities.invokeLater(() -> pn.mnTmOpen_actionPerformed(null));
    JFileChooser c2 = waitFor(JFileChooser.class);
    edt(() -> { c2.setSelectedFile(team); c2.cancelSelection(); });
    // There is no state to poll after a cancel, so a fixed pause is used; the team must keep the
    // single agent left after a[1] was removed.
    Thread.sleep(500);
    assertEquals(1, pn.getAgents().length);
  }

  @Test
  void existingRobotFromJavaFile() throws Exception {
    Path src = dir.resolve("robots/upper.java");
    Files.createDirectories(src.getParent());
    Files.writeString(src, "package robots;\nimport java.util.Map;\n"
        + "public class upper extends Sight.Agents.Agent {\n  public String field = \"sequence\";\n"
        + "  public Map<String, String> process(Map<String, String> r) { r.put(field, r.get(field).toUpperCase()); return r; }\n}\n");
    Object[] got = new Object[1];
    // A one-element array carries the result out of the lambda.
    edt(() -> got[0] = pn.addAgent(src.toFile()));
    assertNotNull(got[0]);
    assertEquals("robots.upper", got[0].getClass().getName());
    assertEquals("upper", pn.getAgents()[0].getAgentInstanceName());
    // compiler.compile on a .pizza path that was never written is expected to return 1.
    assertEquals(1, compiler.compile(dir.resolve("x.pizza").toString()));
  }

  @Test
  @Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  void failedCompileEndsTheWait() throws Exception {
    Path src = dir.resolve("robots/upper.java");
    Files.createDirectories(src.getParent());
    Files.writeString(src, "package robots;\npublic class upper {}\n");
    // The compiler is pointed at a path that does not exist, so compiling fails; the
    // separate-thread timeout makes a hung wait fail the test, and addCompileClass must return
    // null.
    compiler.setAlternative(dir.resolve("no-javac").toString());
    assertNull(pn.addCompileClass(src.toFile()));
  }

  @Test
  void initiatorChoicesAndRestartLauncher() throws Exception {
    edt(() -> pn.rbSequence.doClick());
    assertTrue(pn.initiator instanceof justSequence);
    // With the long-run box ticked, the run also writes myTeam.sh, which loops while the team
    // exits with 55.
    edt(() -> { pn.rbIdReader.doClick(); pn.cbLongRun.doClick(); });
    assertTrue(pn.initiator instanceof idReader);
    Path ids = dir.resolve("ids.txt");
    Files.writeString(ids, "a\nb\n");
    runTeam(ids.toString(), "Run");
    File done = dir.resolve("ids.txt.done").toFile();
    // ids.txt.done records each id as it is done; the wait ends once b is listed.
    for (int i = 0; i < 600 && !(done.exists() && Files.readString(done.toPath()).contains("b")); i++) Thread.sleep(100);
    File sh = dir.resolve("myTeam.sh").toFile();
    assertTrue(Files.readString(sh.toPath()).contains("[ $? -eq 55 ] || break; done"));

    // restarted after "a", the team skips the ids done and adds to the first run's results
    Files.writeString(done.toPath(), "a\n");
    // The done file now lists only a, so the script handles b again and appends it, giving three
    // records.
    assertEquals(0, new ProcessBuilder("bash", sh.getPath()).directory(dir.toFile()).start().waitFor());
    assertEquals("{id=a}\n{id=b}\n{id=b}\n", Files.readString(dir.resolve("myTeam.txt")));
  }

  @Test
  void builtInRobots() throws Exception {
    Map<String, String> r = new HashMap<String, String>();
    r.put("sequence", "AUGUUUCCCUAA");
    // The codons AUG UUU CCC UAA translate to M, F, P and a stop, written as *.
    assertEquals("MFP*", new impl.manipulators.translator().process(r).get("sequence"));
    impl.manipulators.regExpFinder f = new impl.manipulators.regExpFinder();
    // In PROSITE notation, x is any residue and {F} any residue but F: M, then F and P, then *
    // matches, while "M-x-{P}" fails because P follows M and F, so null.
    f.pattern = "M-x(2)-{F}";
    f.surrounding = 0;
    assertEquals("MFP*", f.process(r).get("sequence"));
    f.pattern = "M-x-{P}";
    assertNull(f.process(r));
  }
}
