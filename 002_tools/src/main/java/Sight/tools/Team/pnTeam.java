/*
 * Swing panel for assembling a team of agents: a tabbed pane holds the initiator settings panel as
 * tab 0 and one pnAgent tab per added agent, while pnTree shows how they are linked, with
 * selectedAgent passed as the parent for each newly added agent. Agents come from top-level class
 * files loaded through one shared AgentClassLoader, or from .java/.pizza sources compiled first on
 * a CompileThread while the caller polls for completion. Generating hands the panel to
 * teamGenerator and writes the resulting source under the chosen folder and package. Running
 * compiles that source, writes a .bat or .sh launch script and may start it as a new process.
 * Teams are saved and reopened by Java serialization of the initiator panel followed by the agent
 * array, and usedNames keeps agent instance names distinct.
 */
package Sight.tools.Team;

import Sight.Agents.Agent;
import Sight.Agents.Initiators.TaskInitiator;
import Sight.Agents.Initiators.fastaReader;
import Sight.Agents.Initiators.genomeRegion;
import Sight.Agents.Initiators.idReader;
import Sight.Agents.Initiators.idReader_simple;
import Sight.Agents.Initiators.justSequence;
import Sight.io.GUI.fileControl.JFile;
import Sight.io.GUI.sightfilechooser.SFileChooser;
import Sight.tools.About;
import Sight.tools.teamFrame;
import Sight.tools.xCreator.Components.frmSelectGenerator;
import Sight.tools.xCreator.Generators;
import Sight.tools.xCreator.Options;
import Sight.tools.xCreator.Wizards.useAgent;
import Sight.tools.xCreator.javaEditors.multiEdit;
import Sight.util.Pizza.Swing.frmAlterCompiler;
import Sight.util.Pizza.compiler;

import impl.manipulators.numberFilter;
import impl.manipulators.rangeSelector;
import impl.manipulators.stringFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

/**
* A tool to create, visualize, load, store and generate the code for the robot teams.<br>
*
*/
public class pnTeam extends JPanel {
	
	/**
	 * Options property key holding the folder where the last team file was opened; save-as and
	 * open both start their dialogs there, but only open writes it.
	 */
	static String teamFolderProperty = "TeamFolder";
	/**
	 * Suffix that TeamFilter requires and that save-as appends when the chosen file name does not
	 * already end with it.
	 */
	static String teamFileTypeExtension = ".team";
	
  JPanel pnAllAgents = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel pnControlPanel = new JPanel();
  JButton bAddAgent = new JButton();
  /**
   * Owning window; the save, open, new and compiler menu handlers call setTitle, getX, getY or
   * setVisible on it, so it must be assigned before those menus are used.
   */
  public teamFrame frame = null;
  final static Insets nullInsets = new Insets(0, 0, 0, 0);
  /**
   * Agent that last received focus through focusAttention; it is passed as the parent to
   * pTree.addAgent when a new agent is added, and agentRemoved clears it when that agent goes
   * away.
   */
  pnAgent selectedAgent = null;
  /** for select java file dialog */
  String jF = Options.defaultPolygon;
  /**
   * Shared by all panels and taken from AgentClassLoader.loader on first use, so every agent
   * class, whether picked directly or freshly compiled, is loaded through the same loader.
   */
  static AgentClassLoader loader;
  JButton bApply = new JButton();
  /**
   * Agent instance names already handed out; getNameFor reads and fills it, addAgent(pnAgent)
   * registers restored names, and agentRemoved frees names again.
   */
  TreeSet usedNames = new TreeSet();
  JRadioButton rbGenomeRegion = new JRadioButton();
  ButtonGroup bgInitiator = new ButtonGroup();
  /**
   * Replaced by initiatorChanged whenever an initiator radio button or the long-run box is
   * clicked, or when the panel's ancestor moves.
   */
  TaskInitiator initiator = new idReader();
  JButton bGenerate = new JButton();
  JButton bCodeGenerators = new JButton();

  /**
   * Filter for the agent dialogs, tested on the lowercased full path: sources ending .java or
   * .pizza pass, .class files pass only when the path has no '$' (so nested and anonymous class
   * files are hidden), and directories pass so the user can navigate.
   */
  final static FileFilter javaFilter = new FileFilter() {
    public boolean accept(File pathname) {
      String typ = pathname.getPath().toLowerCase();
      if (typ.endsWith(".java") || typ.endsWith(".pizza")) return true;
      if (typ.endsWith(".class") && (typ.indexOf("$") < 0)) return true;
      if (pathname.isDirectory()) return true;
      return false;
    }

    public String getDescription() {
      return "Java class";
    }
  };

  JMenuBar jMenu = new JMenuBar();
  JMenu mnAgents = new JMenu();
  JMenuItem mnAddAgent = new JMenuItem();
  JMenuItem mnCreate = new JMenuItem();
  JMenu mnTeam = new JMenu();
  JMenuItem mnRunGenerate = new JMenuItem();
  JMenuItem mnRunExisting = new JMenuItem();
  JMenuItem mnGenerate = new JMenuItem();
  JMenuItem mnApply = new JMenuItem();
  JButton bRunCurrent = new JButton();
  JMenu mnAddRobot = new JMenu();
  JMenu mnJava = new JMenu();
  JMenuItem mnJavaEditor = new JMenuItem();
  JMenuItem mnCreateCode = new JMenuItem();
  JMenuItem mnShowClasses = new JMenuItem();
  JButton bAddSelector = new JButton();
  JButton bAddStringFilter = new JButton();
  JButton bAddNumericFilter = new JButton();
  JLabel jLabel4 = new JLabel();
  JSplitPane jSplit = new JSplitPane();
  pnTree pTree = new pnTree();
  JTextArea jPurpose = new JTextArea();
  JTabbedPane pnAgents = new JTabbedPane();
  JPanel pInitiator = new JPanel();
  JPanel jPanel4 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JLabel lbPurpose = new JLabel();
  JRadioButton rbFastaReader = new JRadioButton();
  JTextField jName = new JTextField();
  JTextField jPackage = new JTextField();

  JRadioButton rbSequence = new JRadioButton();
  JRadioButton rbIdReader = new JRadioButton();
  JCheckBox cbLongRun = new JCheckBox();
  JLabel jLabel5 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel2 = new JLabel();
  BorderLayout borderLayout5 = new BorderLayout();
  JScrollPane spPurpose = new JScrollPane();
  JLabel jLabel1 = new JLabel();
  BorderLayout borderLayout3 = new BorderLayout();
  /**
   * Root folder for generated team sources; store, the java editor and the exe folder setting all
   * derive from it.
   */
  JFile jFolder = new JFile();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JMenuItem jMenuItem2 = new JMenuItem();
  JMenuItem jMenuItem3 = new JMenuItem();
  JMenuItem acStringFilter = new JMenuItem();
  JMenuItem acNumericFilter = new JMenuItem();
  JMenuItem acRangeSelector = new JMenuItem();
  JMenuItem acTranslator = new JMenuItem();
  JMenuItem acFragmentFinder = new JMenuItem();
  JMenuItem acBell = new JMenuItem();
  JCheckBox cbXML = new JCheckBox();
  JMenuItem mnAlterJavaCompiler = new JMenuItem();
  FlowLayout flowLayout1 = new FlowLayout();
  JLabel jLabel6 = new JLabel();
  JMenuItem mnTmSaveAs = new JMenuItem();
  JMenuItem mnTmOpen = new JMenuItem();
  JMenuItem mnTmSave = new JMenuItem();
  JMenu mnFile = new JMenu();
  JMenuItem mnExit = new JMenuItem();
  JMenuItem mnNew = new JMenuItem();
  JMenu mnHelp = new JMenu();
  JMenuItem mnAbout = new JMenuItem();
	File currentFile = null;
	JMenuItem jMenuItem1 = new JMenuItem();

  /** Creates the team panel and loads the stored folder and package options */
  public pnTeam() {
    // jbInit fills the fields with built-in defaults (folder Options.defaultPolygon, package
    // "teams"); the stored Options values are applied afterwards so they override those defaults.
    try {
      jbInit();
      Options op = Options.current;
      jFolder.setFileName( op.getJavaFolder());
      jPackage.setText( op.getTeamPackageName() );
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the component tree and wires listeners; several menu items reuse the toolbar handlers,
   * so a change to one handler affects both entry points.
   */
  private void jbInit() throws Exception {
    setLayout(borderLayout1);
    pnAllAgents.setLayout(borderLayout2);
    bAddAgent.setToolTipText("Open file dialog and load existing robot code");
    bAddAgent.setMargin(new Insets(0, 3, 0, 3));
    bAddAgent.setText("existing robot");
    bAddAgent.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bAddAgent_actionPerformed(e);
      }
    });
    bApply.setMargin(nullInsets);
    bApply.setText("apply");
    bApply.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bApply_actionPerformed(e);
      }
    });
    // ancestorMoved fires when a containing window or panel moves, so the initiator object is
    // rebuilt from the radio buttons then as well as on clicks.
    addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
      public void ancestorMoved(HierarchyEvent e) {
        initiatorChanged(e);
      }
    });
    bGenerate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bGenerate_actionPerformed(e);
      }
    });
    bGenerate.setText("generate");
    bGenerate.setBackground(new Color(164, 255, 203));
    bGenerate.setToolTipText("Create defined robot team, show save corresponding java code");
    bGenerate.setMargin(new Insets(0, 3, 0, 3));
    bCodeGenerators.setBackground(new Color(255, 189, 177));
    bCodeGenerators.setToolTipText("Assist in creating the new robot");
    bCodeGenerators.setMargin(new Insets(0, 3, 0, 3));
    bCodeGenerators.setText("new robot");
    bCodeGenerators.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bCodeGenerators_actionPerformed(e);
      }
    });
    mnAgents.setText("Agents");
    mnAddAgent.setText("Add existing...");
    mnAddAgent.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bAddAgent_actionPerformed(e);
      }
    });
    mnCreate.setText("Create new...");
    mnCreate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bCodeGenerators_actionPerformed(e);
      }
    });
    mnTeam.setText("Team");
    mnRunGenerate.setText("Run current");
    mnRunGenerate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bRunCurrent_actionPerformed(e);
      }
    });
    mnRunExisting.setActionCommand("Run existing...");
    mnRunExisting.setText("Run existing ...");
    mnRunExisting.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bRunTeam_actionPerformed(e);
      }
    });
    mnGenerate.setText("Generate");
    mnGenerate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bGenerate_actionPerformed(e);
      }
    });
    mnApply.setText("Apply changes");
    mnApply.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bApply_actionPerformed(e);
      }
    });
    bRunCurrent.setBackground(new Color(255, 190, 177));
    bRunCurrent.setToolTipText("Run this team, closing the team generator");
    bRunCurrent.setMargin(new Insets(0, 3, 0, 3));
    bRunCurrent.setText("run team");
    bRunCurrent.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bRunCurrent_actionPerformed(e);
      }
    });
    pnControlPanel.setLayout(flowLayout1);
    mnAddRobot.setText("Add robot");
    mnAddRobot.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bAddAgent_actionPerformed(e);
      }
    });
    borderLayout1.setHgap(2);
    borderLayout1.setVgap(3);
    mnJava.setText("Java programming");
    mnJavaEditor.setText("Start java editor");
    mnJavaEditor.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnJavaEditor_actionPerformed(e);
      }
    });
    mnCreateCode.setText("Create code for using a robot");
    mnCreateCode.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnCreateCode_actionPerformed(e);
      }
    });
    mnShowClasses.setText("Show robot request/response classes");
    mnShowClasses.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnShowClasses_actionPerformed(e);
      }
    });
    bAddSelector.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bAddSelector_actionPerformed(e);
      }
    });
    bAddSelector.setText("subsequence selector");
    bAddSelector.setMargin(new Insets(0, 3, 0, 3));
    bAddSelector.setToolTipText("Add module that selects needed region of the sequence");
    bAddStringFilter.setToolTipText("Add test for specified string regular expression");
    bAddStringFilter.setMargin(new Insets(0, 3, 0, 3));
    bAddStringFilter.setText("string filter");
    bAddStringFilter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bAddStringFilter_actionPerformed(e);
      }
    });
    bAddNumericFilter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bAddNumericFilter_actionPerformed(e);
      }
    });
    bAddNumericFilter.setText("numeric filter");
    bAddNumericFilter.setMargin(new Insets(0, 3, 0, 3));
    bAddNumericFilter.setToolTipText("Add test for specified numeric interval");
    jLabel4.setText("Add: ");
    pTree.setPreferredSize(new Dimension(200, 324));
    pTree.setTeam(this);
    jPurpose.setLineWrap(true);
    jPurpose.setRows(2);
    jPurpose.setWrapStyleWord(true);
    jPurpose.setText("My special analysis of my special data.");
    jPurpose.setFont(new Font("SansSerif", Font.PLAIN, 12));
    jPurpose.setPreferredSize(new Dimension(296, 40));
    pnAgents.setTabPlacement(JTabbedPane.RIGHT);
    pnAgents.setPreferredSize(new Dimension(200, 8000));
    pInitiator.setLayout(gridBagLayout2);
    jPanel4.setLayout(borderLayout5);
    jPanel2.setLayout(borderLayout3);
    lbPurpose.setFont(new Font("Dialog", Font.BOLD, 12));
    lbPurpose.setText("Purpose of this team");
    rbFastaReader.setText("File, containing sequences (FASTA)");
    rbFastaReader.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        initiatorChanged(e);
      }
    });
    jName.setText("myTeam");
    jPackage.setText("teams");
    rbSequence.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        initiatorChanged(e);
      }
    });
    rbSequence.setText("User-entered sequence or id");
    // The id reader is the default choice; initiatorChanged enables cbLongRun only while this
    // button is selected.
    rbIdReader.setSelected(true);
    rbIdReader.setText("File, containing Id's");
    rbIdReader.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        initiatorChanged(e);
      }
    });
    // The exit code 55 named here is what the launch scripts written by runTeam loop on when this
    // box is ticked.
    cbLongRun.setToolTipText("After running out of memory, save the current state and exit with code 55. After restart, load the current state.");
    cbLongRun.setHorizontalAlignment(SwingConstants.RIGHT);
    cbLongRun.setText("add auto-restart support");
    cbLongRun.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cbLongRun_actionPerformed(e);
      }
    });
    jLabel5.setText("Team name");
    jLabel3.setText("Package");
    borderLayout5.setHgap(5);
    jLabel1.setFont(new Font("Dialog", Font.BOLD, 12));
    jLabel1.setText("Initiator");
    borderLayout3.setHgap(5);
    jFolder.setFileName(Options.defaultPolygon);
    jFolder.setText("folder");
    jFolder.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    jMenuItem2.setToolTipText("Create new web robot or wrapper");
    jMenuItem2.setText("New...");
    jMenuItem2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bCodeGenerators_actionPerformed(e);
      }
    });
    jMenuItem3.setToolTipText("Add existing robot class");
    jMenuItem3.setText("Existing...");
    jMenuItem3.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        bAddAgent_actionPerformed(e);
      }
    });
    acStringFilter.setToolTipText("Add agent that filters only records, where selected field matches some string pattern");
    acStringFilter.setText("String filter");
    // The class is resolved once through classForName and cached in the static field, so later
    // panels reuse it; a missing class raises NoClassDefFoundError while the panel is being built,
    // not on click.
    acStringFilter.addActionListener(
								new runBuiltIn_adaptor((stringFilterClass ==
                         null) ? (stringFilterClass =
                         classForName(
                         "impl.manipulators.stringFilter")) :
                        stringFilterClass));
    acNumericFilter.setToolTipText("Add agent that filters only records, where selected field belongs to given interval");
    acNumericFilter.setText("Numeric filter");
    acNumericFilter.addActionListener(
								new runBuiltIn_adaptor((numberFilterClass ==
                         null) ? (numberFilterClass =
                         classForName(
                         "impl.manipulators.numberFilter")) :
                        numberFilterClass));
    acRangeSelector.setToolTipText("Add specified sequence range (from-to) selector");
    acRangeSelector.setText("Sequence range selector");
    acRangeSelector.addActionListener(
								new runBuiltIn_adaptor((rangeSelectorClass ==
                         null) ? (rangeSelectorClass =
                         classForName(
                         "impl.manipulators.rangeSelector")) :
                        rangeSelectorClass));
    acTranslator.setToolTipText("Addbuilt-in rna translator");
    acTranslator.setText("RNA translator");
    acTranslator.addActionListener(
										 new runBuiltIn_adaptor((translatorClass ==
                         null) ? (translatorClass =
                         classForName(
                         "impl.manipulators.translator")) :
                        translatorClass));
    acFragmentFinder.setToolTipText("Add agent that returns the surrounding of the PROSITE-like pattern in a given string");
    acFragmentFinder.setText("String fragment finder");
    acFragmentFinder.addActionListener(
								new runBuiltIn_adaptor((regExpFinderClass ==
                         null) ? (regExpFinderClass =
                         classForName(
                         "impl.manipulators.regExpFinder")) :
                        regExpFinderClass));
    acBell.setToolTipText("Stores the messages about the events that occur where it is connected");
    acBell.setText("Alert bell");
    // Unlike the items above, the alert bell class is resolved only when the item is first
    // clicked, in acBell_actionPerformed.
    acBell.addActionListener(new pnTeam_acBell_actionAdapter(this));
    cbXML.setToolTipText("Write XML report on the task");
    cbXML.setHorizontalAlignment(SwingConstants.RIGHT);
    cbXML.setText("Write XML");
    mnAlterJavaCompiler.setText("Set alternative java compiler");
    mnAlterJavaCompiler.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnAlterJavaCompiler_actionPerformed(e);
      }
    });
    jLabel6.setText("   ");
    mnTmSaveAs.setText("Save as");
    mnTmSaveAs.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnTmSaveAs_actionPerformed(e);
      }
    });
    mnTmOpen.setText("Open");
    mnTmOpen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnTmOpen_actionPerformed(e);
      }
    });
    mnTmSave.setText("Save");
    mnTmSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnTmSave_actionPerformed(e);
      }
    });
    mnFile.setText("File");
    mnExit.setText("Exit");
    mnExit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ExitAction(e);
      }
    });
    mnNew.setText("New");
    mnNew.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnNew_actionPerformed(e);
      }
    });
    mnHelp.setText("Help");
    mnAbout.setText("About Sight");
    mnAbout.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        mnAbout_actionPerformed(e);
      }
    });
    jMenuItem1.setText("Special");
    jMenuItem1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItem1_actionPerformed(e);
      }
    });
    add(pnAllAgents, BorderLayout.CENTER);
    pnAllAgents.add(jSplit, BorderLayout.CENTER);
    jSplit.add(pTree, JSplitPane.LEFT);
    jSplit.add(pnAgents, JSplitPane.RIGHT);
    // The initiator panel must stay the first tab: getAgents skips index 0 and
    // mnNew_actionPerformed re-adds it first after clearing.
    pnAgents.add(pInitiator, "i");
    jPanel2.add(jLabel3, BorderLayout.WEST);
    jPanel2.add(jPackage, BorderLayout.CENTER);
    pInitiator.add(jPanel4,
                   new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.NORTH,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(2, 5, 0, 5), 0, 0));
    pInitiator.add(jPanel2,
                   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.NORTH,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(0, 5, 0, 5), 0, 0));
    jPanel4.add(jLabel5, BorderLayout.WEST);
    jPanel4.add(jName, BorderLayout.CENTER);
    pInitiator.add(jFolder,
                   new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.NORTH,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(0, 5, 0, 5), 0, 0));
    pInitiator.add(jLabel1,
                   new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.NORTH,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(0, 5, 0, 5), 0, 0));
    pInitiator.add(rbIdReader,
                   new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.NORTH,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(0, 5, 0, 5), 0, 0));
    pInitiator.add(cbLongRun,
                   new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.EAST,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 5, 0, 5), 0, 0));
    pInitiator.add(rbSequence,
                   new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.NORTH,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(0, 5, 0, 5), 0, 0));
    pInitiator.add(rbFastaReader,
                   new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.NORTH,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(0, 5, 0, 5), 0, 0));
    // This empty label shares row 9 with lbPurpose; its ipadx of 300 forces the single column to
    // at least about 300 pixels wide.
    pInitiator.add(jLabel2,
                   new GridBagConstraints(0, 9, 1, 0, 0.0, 0.0,
                                          GridBagConstraints.WEST,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 5, 0, 5), 300, 0));
    pInitiator.add(lbPurpose,
                   new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.NORTH,
                                          GridBagConstraints.HORIZONTAL,
                                          new Insets(0, 5, 0, 5), 0, 0));
    // Only the purpose area has non-zero weights, so it takes all extra space when the panel
    // grows.
    pInitiator.add(spPurpose,
                   new GridBagConstraints(0, 10, 1, 1, 1.0, 1.0,
                                          GridBagConstraints.CENTER,
                                          GridBagConstraints.BOTH,
                                          new Insets(0, 5, 0, 5), 0, 0));
    pInitiator.add(cbXML,
                   new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
                                          GridBagConstraints.EAST,
                                          GridBagConstraints.NONE,
                                          new Insets(0, 0, 0, 5), 0, 0));
    spPurpose.getViewport().add(jPurpose, null);
    add(pnControlPanel, BorderLayout.NORTH);
    pnControlPanel.add(jLabel4, null);
    pnControlPanel.add(bAddAgent, null);
    pnControlPanel.add(bCodeGenerators, null);
    pnControlPanel.add(bAddSelector, null);
    pnControlPanel.add(bAddStringFilter, null);
    pnControlPanel.add(bAddNumericFilter, null);
    pnControlPanel.add(jLabel6, null);
    pnControlPanel.add(bGenerate, null);
    pnControlPanel.add(bRunCurrent, null);
    pnControlPanel.add(bApply, null);
    jMenu.add(mnFile);
    jMenu.add(mnAgents);
    jMenu.add(mnTeam);
    jMenu.add(mnAddRobot);
    jMenu.add(mnJava);
    jMenu.add(mnHelp);
    mnAgents.add(mnAddAgent);
    mnAgents.add(mnCreate);
    mnTeam.add(mnRunGenerate);
    mnTeam.add(mnRunExisting);
    mnTeam.addSeparator();
    mnTeam.add(mnGenerate);
    mnTeam.addSeparator();
    mnTeam.add(mnApply);
    mnJava.add(mnShowClasses);
    mnJava.add(mnCreateCode);
    mnJava.add(mnJavaEditor);
    mnJava.addSeparator();
    mnJava.add(mnAlterJavaCompiler);
    mnAddRobot.add(jMenuItem3);
    mnAddRobot.add(jMenuItem2);
    mnAddRobot.addSeparator();
    mnAddRobot.add(acStringFilter);
    mnAddRobot.add(acNumericFilter);
    mnAddRobot.addSeparator();
    mnAddRobot.add(acFragmentFinder);
    mnAddRobot.addSeparator();
    mnAddRobot.add(acRangeSelector);
    mnAddRobot.addSeparator();
    mnAddRobot.add(acTranslator);
    mnAddRobot.addSeparator();
    mnAddRobot.add(acBell);
    mnFile.add(mnTmSave);
    mnFile.add(mnTmSaveAs);
    mnFile.addSeparator();
    mnFile.add(mnTmOpen);
    mnFile.addSeparator();
    mnFile.add(mnNew);
    mnFile.addSeparator();
    mnFile.add(mnExit);
    jSplit.setDividerLocation(220);
    // The group makes the three initiator radio buttons mutually exclusive, which initiatorChanged
    // relies on when it tests them in order.
    bgInitiator.add(rbIdReader);
    bgInitiator.add(rbSequence);
    bgInitiator.add(rbFastaReader);
    mnHelp.add(mnAbout);
    mnHelp.add(jMenuItem1);
  }

  /**
   * Wraps a live agent in a new tab, gives it a unique instance name through getNameFor, selects
   * the tab and links it in the tree under selectedAgent; the wrapper is returned so callers can
   * record where the class came from.
   */
  public pnAgent addAgent(Agent agent) {
    pnAgent ag = new pnAgent();
    ag.setAgent(agent);
    ag.setTeam(this);
    ag.setAgentInstanceName(getNameFor(ag.getAgent()));
    pnAgents.add(ag, "");
    pnAgents.setSelectedComponent(ag);
    pnAgents.revalidate();
    pTree.addAgent(selectedAgent, ag);
    return ag;
  }

  /**
   * Registers an already built pnAgent, such as one read from a team file, keeping its stored
   * instance name; unlike the other overload it neither selects the tab nor touches the tree,
   * which mnTmOpen links only after all agents are in place.
   */
  public void addAgent(pnAgent ag) {
    ag.setTeam(this);
    usedNames.add(ag.getAgentInstanceName());
    pnAgents.add(ag, "");
  }

  /**
   * Drops the agent from the tree and frees its instance name, so getNameFor can hand the same
   * name out again.
   */
  public void agentRemoved(pnAgent x) {
    System.out.println(x.getAgent().getAgentName() + " removed.");
    pTree.remove(x);
    usedNames.remove(x.getAgentInstanceName());
    if (selectedAgent == x) selectedAgent = null;
  }

  /**
   * A null event is fine because bAddAgent_actionPerformed never reads it.
   */
  public void openAddDialog() { 
		bAddAgent_actionPerformed(null);
	}
  
  /** add new agent menu_item */
  void bAddAgent_actionPerformed(ActionEvent e) {
    // instanceof also rejects a null selection, so with nothing selected the dialog always opens;
    // a selected agent with non-standard results blocks adding children under it.
    if ( (selectedAgent instanceof pnAgent) && !selectedAgent.providesStandardResult()) {
      JOptionPane.showMessageDialog(this,
                                    selectedAgent.getAgent().getAgentName() +
                                    " result data structure is not standard" +
                                    "\nand can only be used for report.");
      return;
    }
    // On cancel the chooser yields an empty array, so the loop does nothing; the null check covers
    // a chooser that returns null.
    File[] files = getJavaFiles();
    if (files == null) return;
    // Selected paths that do not exist are skipped without a message.
    for (int i = 0; i < files.length; i++)
      if (files[i].exists()) addAgent(files[i]);
  }

  /**
   * Loads an agent from a compiled class, compiling a source file first.
   * @param file File
   * @return Agent
   */
  public synchronized Agent addAgent(File file) {
    // The test is case-sensitive, so anything not ending exactly in ".class", including ".CLASS",
    // goes down the compile path.
    if (!file.getPath().endsWith(".class")) return addCompileAgent(file);
    try {
      if (loader == null) loader = AgentClassLoader.loader;
      Class c = loader.Load(file);
      // Needs a public no-argument constructor; a class that is not an Agent fails the cast and
      // gets the specific ClassCastException message below.
      Agent a = (Agent) c.newInstance();
      addAgent(a).setAgentClassLocation(file.getAbsolutePath());
      return a;
    }
    catch (ClassCastException exc) {
      JOptionPane.showMessageDialog(this,
                                    file.getAbsoluteFile() +
                                    " is not a valid Sight agent class");
      exc.printStackTrace();
    }
    catch (Exception exc) {
      JOptionPane.showMessageDialog(this,
                                    file.getAbsoluteFile() +
                                    " seems not containing a valid Sight agent class");
      exc.printStackTrace();
    }
    catch (ClassFormatError exc) {
      JOptionPane.showMessageDialog(this,
                                    file.getAbsoluteFile() +
                                    " is not a valid java compiled class");
      exc.printStackTrace();
    }
    // Reached only after one of the messages above; callers in this panel ignore the returned
    // agent.
    return null;
  }

  public Agent addCompileAgent(File file) {
    try {
      // If compilation or loading fails, addCompileClass returns null and the newInstance call
      // throws, which lands in the general catch and its "not a valid agent class file" message.
      Class c = addCompileClass(file);
      Object a = c.newInstance();
      if (a instanceof Agent) {
        addAgent( (Agent) a).setAgentClassLocation(file.getAbsolutePath());
        return (Agent) a;
      }
      JOptionPane.showMessageDialog(this, c.getName() + " is not a valid agent class.");
    }
    catch (Exception exc) {
      JOptionPane.showMessageDialog(this,
                                    file.getAbsoluteFile() +
                                    " is not a valid agent class file.");
    }
    return null;
  }

  public pnAgent[] getAgents() {
    Component[] ac = pnAgents.getComponents();
    // Sized for every tab except the initiator; with only the initiator tab present the result is
    // an empty array, and slots stay null if a non-pnAgent tab is ever present.
    pnAgent[] agents = new pnAgent[ac.length - 1];
    int p = 0;
    for (int i = 1; i < ac.length; i++) { //exclude 0, which is initiator
      if (ac[i] != null && (ac[i] instanceof pnAgent)) {
        agents[p++] = (pnAgent)ac[i];
      }
    }
    return agents;
  }

  /**
   * Matches the agent's own name, not the instance name shown in the tree, ignoring case; the
   * first match in tab order wins and null means none matched.
   */
  public Agent getAgentByName(String name){
		pnAgent ags[] = getAgents();
		for(int i=0;i<ags.length;i++){
			if(ags[i].getAgent()!=null
				&& ags[i].getAgent().getAgentName().equalsIgnoreCase(name))
				return ags[i].getAgent();
		}
		return null;
	}
	
  public void focusAttention(pnAgent p) {
    selectedAgent = p;
    if (p == null) {
      pnAgents.setSelectedComponent(pInitiator);
    }
    else {
      // An exception from the tab pane, such as for a panel that is not one of its tabs, is
      // swallowed, but selectedAgent has already been updated.
      try {
        pnAgents.setSelectedComponent(p);
      }
      catch (Exception e) {
      }
    }
  }

  void bApply_actionPerformed(ActionEvent e) {
    pTree.update();
  }

  /**
   * Strips everything up to the last dot, then appends _0, _1, ... until the name is free, and
   * reserves it. Example: agent "impl.manipulators.stringFilter" while stringFilter and
   * stringFilter_0 are taken tries stringFilter, stringFilter_0, then returns stringFilter_1.
   */
  public String getNameFor(Agent x) {
    String n = x.getAgentName();
    int a = n.lastIndexOf(".");
    // a > 0 means a name starting with its only dot keeps that dot.
    if (a > 0) {
      n = n.substring(a + 1);
    }
    int i = 0;
    String name = n;
    while (usedNames.contains(name))
      name = new StringBuffer(String.valueOf(n)).append("_").
          append(i++).toString();
    usedNames.add(name);
    return name;
  }

  /**
   * The value lasts only until the next initiatorChanged, which replaces it from the radio
   * buttons.
   */
  public void setInitiator(TaskInitiator newInitiator) {
    initiator = newInitiator;
  }

  public pnAgent getInitiator() {
    // A new wrapper is built on every call around the current initiator, named "initiator" and not
    // added as a tab.
    pnAgent pnI = new pnAgent();
    pnI.setAgent(initiator);
    pnI.setTeam(this);
    pnI.setAgentInstanceName("initiator");
    return pnI;
  }

  void initiatorChanged(HierarchyEvent e) {
    initiatorChanged();
  }

  void initiatorChanged(ActionEvent e) {
    initiatorChanged();
  }

  /**
   * Builds a fresh initiator object from the radio buttons: FASTA reader, id reader with
   * auto-restart (idReader) or without it (idReader_simple), or just sequence. If no tested button
   * is selected, the previous initiator stays.
   */
  void initiatorChanged() {
    if (rbFastaReader.isSelected()) {
      initiator = new fastaReader();
    }
    else if (rbIdReader.isSelected()) {
      if (cbLongRun.isSelected()) {
        initiator = new idReader();
      }
      else {
        initiator = new idReader_simple();
      }
    }
    else if (rbGenomeRegion.isSelected()) {
      initiator = new genomeRegion();
    }
    else if (rbSequence.isSelected()) {
      initiator = new justSequence();
    }
    // Auto-restart applies only to the id reader, so the box is disabled for the other initiators;
    // the tree is then told the root has changed.
    cbLongRun.setEnabled(rbIdReader.isSelected());
    pTree.initiatorChanged();
  }

  void bGenerate_actionPerformed(ActionEvent e) {
    // The generator reads the current panel state, so what is written matches the tabs and tree at
    // this moment.
    teamGenerator r = new teamGenerator( this);
    String java = r.create_team();
    store(java);
  }

  void bCodeGenerators_actionPerformed(ActionEvent e) {
    // The team window is hidden before the wizard opens.
    frame.setVisible(false);
    Generators.main(new String[0]);
  }

  /**
   * Saves the folder and package options first, then writes to folder/package/name.java with
   * package dots turned into slashes. Example: folder /w, package "teams.demo", name myTeam gives
   * /w/teams/demo/myTeam.java; an empty package puts the file directly in the folder.
   */
  public File store(final String s) {
    saveOptions();
    File fout = null;
    try {
      String n = jName.getText();
      String pkg = jPackage.getText().trim();
      if (pkg.length() > 0) pkg += "/";
      pkg = pkg.replace('.', '/');
      fout = new File(jFolder.getFile() + File.separator + pkg + n + ".java");
      // Opens the editor on the target file with the generated text; the file is returned so
      // bRunCurrent can compile it, and null is returned when this throws.
      multiEdit.launch_file(fout, s);
      System.out.println("Generated to " + fout.getAbsolutePath());
      return fout;
    }
    catch (Exception exc) {
      JOptionPane.showMessageDialog(null, "Unable to save.");
      return null;
    }
  }

  /**
   * Persists the folder and package so the constructor restores them next time.
   */
  public void saveOptions() {
    Options.current.setJavaFolder(jFolder.getFileName());
    Options.current.setTeamPackageName(jPackage.getText());
    Options.save();
  }

  void bRunTeam_actionPerformed(ActionEvent e) {
    // A cancelled dialog gives null, and runTeam returns at once.
    File f = getJavaFile();
    runTeam(f);
  }

  /**
   * Compiles the given team source, writes a launch script and runs it.
   * @param f File
   */
  public void runTeam(File f) {
    // Compiles the team, builds a java command line, lets the user confirm in frmPreRun, writes it
    // to a launch script and possibly starts it. Example: class teams.myTeam gives package "teams"
    // and script myTeam.bat (myTeam.sh on Linux) in Options.defaultPolygon.
    if (f == null) return;
    Options.current.setExeFolder(jFolder.getFileName());
    Class c = addCompileClass(f);
    if (c != null) {
      String n = c.getName();
			// A class with no package yields a null package name for the classpath lookup.
			int a = n.lastIndexOf('.');
			String packageName;
			if(a>0) {
				packageName = n.substring(0,a);
			}else packageName = null;
      System.out.println("Package: " + packageName);
      System.out.println("Command:");
			String command = "java -cp " + compiler.getClassPath(f.getAbsolutePath(), packageName) + " " + c.getName();
      System.out.println(command);
      try {
        String path = System.getProperty("java.home");
        if (path != null) {
          // Prefixing java.home/bin makes the script and the started process use the same JVM
          // installation that runs this panel.
          command = path + File.separator + "bin" + File.separator + command;
          System.out.println("For Sight built-in JVM it will be:");
          System.out.println(command);
          String dir = "";
          try {
						dir = Options.defaultPolygon;
          }
          catch (Exception e) {}
          String runName = c.getName();
          int la = runName.lastIndexOf('.');
					if(la>0){
						runName = runName.substring(la+1);
					}
          if (Options.Linux) runName += ".sh";
          else runName += ".bat";
					frmPreRun fp = new frmPreRun();
					File fileCmd = new File(dir+File.separator+runName);
					// The user may edit the script path, which is read back from lsFile, and may
					// pick a task file; the returned choice decides below whether to start the
					// process.
					int msg = frmPreRun.Show(fileCmd.getAbsolutePath(), command, fp);
					fileCmd = new File(fp.lsFile.getText());
					File autoTask = fp.getAutoTask();
					if(autoTask!=null){
						// An existing task file is passed by absolute path, otherwise by the path
						// as entered.
						command = command+" -f "+(autoTask.exists() ? autoTask.getAbsolutePath() : autoTask.getPath());
					}
          PrintStream fcmd = new PrintStream(new FileOutputStream(fileCmd));
          System.out.println("If automatic start fails, launch manually "+fileCmd.getAbsolutePath());
 					// Batch form: with auto-restart, "if ERRORLEVEL 55" is true for any exit code
 					// of 55 or more and jumps back to the label to rerun the command.
 					if (!Options.Linux) {
 	          if (cbLongRun.isSelected()) {
 	            fcmd.println("@echo This program will auto-restart after running out of memory unitil task is finished.");
 	            fcmd.println(":LOOP");
 	          }
 	          fcmd.println(command);
 	          if (cbLongRun.isSelected()) {
 	            fcmd.println("if ERRORLEVEL 55 goto :LOOP");
 	          }
 						fcmd.close();
 	        }
 	        else {
 	          // Shell form: with auto-restart the command repeats only while its exit status is
 	          // exactly 55; without it the script holds the bare command with no trailing newline.
 	          if (cbLongRun.isSelected()) {
 	            fcmd.print("while true; do ");
 	          }
 	          fcmd.print(command);
 	          if (cbLongRun.isSelected()) {
 	            fcmd.println("; [ $? -eq 55 ] || break; done");
 	          }
 						fcmd.close();
 	        }
          // Choice 0 starts the process in the script folder and ends this JVM; choice 1 starts it
          // and keeps this program running; any other choice only leaves the script. The process
          // runs the java command itself, not the script, so the restart loop applies only when
          // the script is launched by hand.
          if(msg==0) {
						Runtime.getRuntime().exec(command, null, new File(dir));
						System.exit(0);
					}else if(msg==1) {
						Runtime.getRuntime().exec(command, null, new File(dir));
						System.out.println("The main program should continue.");
					}
					else System.out.println("Cancelled.");
        }
      }
      catch (Exception exc) {
        System.out.println("Unable to launch " + command);
        if (exc != null) System.out.println(exc.getMessage());
        exc.printStackTrace();
      }
    }
  }

  /**
   * Compiles a java or pizza source, then loads the resulting class
   * @param file File data source or compiled class
   * @return Class class file describing the given agent
   */
  public Class addCompileClass(File file) {
    Options.current.setExeFolder(jFolder.getFileName());
    String fi = file.getAbsolutePath();
    int a = fi.lastIndexOf('.');
    File cf = new File(fi.substring(0, a) + ".class");
    if (file.getAbsolutePath().endsWith(".java") || file.getAbsolutePath().endsWith(".pizza")) {
      // Deleting the old class file first means its presence afterwards shows this compile
      // produced output.
      cf.delete(); // force recompilation
      // Painting synchronously draws the panel before the calling thread blocks in the wait loop.
      paint(getGraphics());

      System.out.println("Compiling " + file.getAbsolutePath());

      frmCompiling frame;
      frame = new frmCompiling();
      frame.show();
      CompileThread t = new CompileThread(file);
      t.start();
      try {
        int p = 0;
        // Polls every 250 ms until the thread reports a code or dies, advancing the progress
        // counter each time, so a 10 second compile shows about 40 steps; the calling thread, the
        // event thread when invoked from menus, waits here.
        while (t.rt == -777 && t.isAlive()) {
          try {
            frame.setProgress(p++);
            Thread.sleep(250L);
          }
          catch (InterruptedException e) {};
        }
      }
      catch (Exception exc) {
        System.out.println("Terminated by user.");
        return null;
      }
      frame.dispose();
    }
    // Loading failures are swallowed and, like a missing class file, give null.
    if (cf.exists()) {
      System.out.println("Class file " + cf.getAbsolutePath() + " exists.");
      try {
        if (loader == null) loader = AgentClassLoader.loader;
        return loader.Load(cf);
      }
      catch (Exception exc) {}
    }
    else System.out.println("Unable to find .class file after compilation, looking for " + cf.getAbsolutePath());
    return null;
  }

  /**
   * Runs the compiler off the calling thread; rt keeps -777 until compile returns and is volatile
   * so the polling loop sees the write. If the compiler throws, rt stays -777 and the loop ends
   * when the thread dies.
   */
  static class CompileThread extends Thread {
    public volatile int rt = -777;
    public final File file;

    public CompileThread(File _file) {
      file = _file;
    }

    public void run() {
      try {
        rt = (compiler.compile(file.getAbsolutePath()));
      }
      catch (Throwable exc) {
        System.out.println("Unable to compile the given file " + file.getAbsolutePath());
        if (exc != null) System.out.println(exc.getMessage());
        exc.printStackTrace();
      }
      System.out.println("Done");
    }
  }


  /**
   * Starts in jF and remembers the selected file's folder there for the next dialog; null on
   * cancel.
   */
  public File getJavaFile() {
    SFileChooser c = new SFileChooser();
    c.setCurrentFolder(new File(jF));
    c.setFileFilter(javaFilter);
    if (c.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
      File sel = c.getSelectedFile();
      jF = sel.getParent();
      return sel;
    }
    else return null;
  }

  /**
   * Multiple selection variant; jF is taken from the first selected file, and cancelling returns
   * an empty array rather than null.
   */
  public File[] getJavaFiles() {
    SFileChooser c = new SFileChooser();
    c.setCurrentFolder(new File(jF));
    c.setFileFilter(javaFilter);
    c.setMultipleSelectionEnabled(true);
    if (c.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
      File[] f = c.getSelectedFiles();
      if (f != null && f.length > 0) jF = f[0].getParent();
      return f;
    }
    else return new File[0];
  }

  void rbSequence_actionPerformed(ActionEvent e) {
  }

  /**
   * The host frame installs this bar, so the menus work only once it is attached.
   */
  public JMenuBar getMenu() {
    return jMenu;
  }

  void bRunCurrent_actionPerformed(ActionEvent e) {
    // If storing fails, store returns null and runTeam does nothing.
    teamGenerator r = new teamGenerator( this);
    String java = r.create_team();
    runTeam(store(java));
  }

  void mnAbout_actionPerformed(ActionEvent e) {
    About.Show();
  }

  void mnJavaEditor_actionPerformed(ActionEvent e) {
    // Opens the editor on new.java in the target folder with empty text.
    multiEdit.launch_file(new File(jFolder.getFile() + File.separator + "new.java"), "");
  }

  void cbLongRun_actionPerformed(ActionEvent e) {
    // Toggling the box switches between idReader and idReader_simple.
    initiatorChanged(e);
  }

  void mnCreateCode_actionPerformed(ActionEvent e) {
    try {
      // Any failure, including a cancelled chooser or a failed compile, ends in the catch with
      // only a stack trace.
      Agent a = (Agent) addCompileClass(getJavaFile()).newInstance();
      useAgent.Generate(a);
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  void mnShowClasses_actionPerformed(ActionEvent e) {
    try {
      Agent a = (Agent) addCompileClass(getJavaFile()).newInstance();
      useAgent.Info(a);
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  void bAddSelector_actionPerformed(ActionEvent e) {
    // The toolbar buttons construct built-ins directly, while the Add robot menu creates them by
    // reflection.
    addAgent(new rangeSelector());
  }

  void bAddStringFilter_actionPerformed(ActionEvent e) {
    addAgent(new stringFilter());
  }

  void bAddNumericFilter_actionPerformed(ActionEvent e) {
    addAgent(new numberFilter());
  }

  /**
   * Inner class, so acRunBuiltIn runs on the enclosing panel; each instance holds one agent class
   * to instantiate per click.
   */
  class runBuiltIn_adaptor implements ActionListener {
    Class instantiate;
    pnTeam adaptee;

    runBuiltIn_adaptor(Class cls) {
			adaptee = adaptee;
      this.instantiate = cls;
    }

    public void actionPerformed(ActionEvent e) {
      acRunBuiltIn(instantiate);
    }
  }

  /**
   * Requires a public no-argument constructor; instantiation or cast failures are only printed.
   */
  void acRunBuiltIn(Class cls) {
    try {
      addAgent((Agent) cls.newInstance());
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  /**
   * Lazily resolved class caches, static and therefore shared by all panels.
   */
  static Class regExpFinderClass;

  static Class translatorClass;

  static Class alarmBellClass;
  void acBell_actionPerformed(ActionEvent e) {
    // The class is resolved on the first click and cached for later ones.
    acRunBuiltIn( (alarmBellClass == null) ?
                 (alarmBellClass = classForName("impl.manipulators.alarmBell")) :
                 alarmBellClass);
  }

  /**
   * Select and use alternative java compiler
   * @param e ActionEvent
   */
  void mnAlterJavaCompiler_actionPerformed(ActionEvent e) {
    frmAlterCompiler aj = new frmAlterCompiler();
    aj.setSize(400, 300);
    // Placed 20 pixels below and right of the frame; being modal, this call returns only when the
    // dialog closes.
    aj.setLocation(frame.getX() + 20, frame.getY() + 20);
    aj.setModal(true);
    aj.setVisible(true);
  }

  void mnTmSave_actionPerformed(ActionEvent e) {
    // Without a current file, save-as chooses one, sets currentFile and calls back here.
    if (currentFile == null) {
      mnTmSaveAs_actionPerformed(null);
      return;
    }
    File file = currentFile;
    pnAgent[] agents = getAgents();
    // Agents whose Boss wraps a TaskInitiator are flagged so opening can reattach them to the tree
    // root instead of under a parent.
    for (int i = 0; i < agents.length; i++)
      if (agents[i].Boss.getAgent() instanceof TaskInitiator)
        agents[i].isNextToInitiator = true;
    FileOutputStream fo = null;
    try {
      fo = new FileOutputStream(file);
      ObjectOutputStream ou = new ObjectOutputStream(new BufferedOutputStream(fo));
      // The initiator panel is written before the agent array; mnTmOpen reads them in the same
      // order.
      ou.writeObject(pInitiator);
      ou.writeObject(agents);
      // The flush moves the buffered bytes to the file before the finally block closes only the
      // underlying file stream.
      ou.flush();
      currentFile = file;
      frame.setTitle(currentFile.getAbsolutePath());
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }
    finally {
      if (fo != null) {
        try {
          fo.close();
        }
        catch (Exception exc) {}
      }
    }
  }

  void mnTmSaveAs_actionPerformed(ActionEvent e) {
    try {
      // The dialog starts in the last team folder, or the java folder when none is stored.
      String fileName = Options.current.properties.getProperty(teamFolderProperty, Options.current.getJavaFolder());
      File file = new File(fileName);
			JFileChooser c = new JFileChooser(file);
      c.setFileFilter(new TeamFilter());
      int v = c.showSaveDialog(this);
      if (v!=JFileChooser.APPROVE_OPTION) return;
      file = c.getSelectedFile();
			if(file==null) return;
      // The suffix check is case-sensitive, so "x.TEAM" becomes "x.TEAM.team".
      if (!file.getAbsolutePath().endsWith(teamFileTypeExtension)){
				file = new File(file.getAbsolutePath()+teamFileTypeExtension);
			}
      currentFile = file;
      mnTmSave_actionPerformed(null);
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  void mnTmOpen_actionPerformed(ActionEvent e) {
    FileInputStream fi = null;
    try {
      String fileName = Options.current.properties.getProperty(teamFolderProperty, Options.current.getJavaFolder());
      File file = new File(fileName);
      SFileChooser c = new SFileChooser();
      c.setCurrentFolder(file);
      c.setFileFilter(new TeamFilter());
      if (c.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
      file = c.getSelectedFile();
			if(file==null) return;

      // The chosen file's folder becomes the starting point for later open and save-as dialogs.
      Options.current.properties.setProperty(teamFolderProperty, file.getParentFile().getAbsolutePath());
      Options.save();

      // The current team is cleared before reading; if reading then fails, the panel stays empty.
      mnNew_actionPerformed(null);
      fi = new FileInputStream(file);
      ObjectInputStream oi = new ObjectInputStream(new BufferedInputStream(fi));
      JPanel wInitiator = (JPanel) oi.readObject();
      pnAgent[] aa = (pnAgent[]) oi.readObject();
      // Field values from the saved initiator panel are copied into the live one, then the
      // initiator object is rebuilt from the restored radio buttons.
      same(wInitiator, pInitiator);
      initiatorChanged();

      // All agents get their tabs and names first; the second pass links each one to the root or
      // to its stored Boss.
      for (int i = 0; i < aa.length; i++) addAgent(aa[i]);
      for (int i = 0; i < aa.length; i++) {
        if (aa[i].isNextToInitiator) {
          pTree.addRootAgent(aa[i]);
        }
        else {
          pTree.addAgent(aa[i].Boss, aa[i]);
        }
      }
      currentFile = file;
      frame.setTitle(currentFile.getAbsolutePath());
    }
    catch (Exception exc) {
      exc.printStackTrace();
    }
    finally {
      if (fi != null) {
        try {
          fi.close();
        }
        catch (Exception exc) {}
      }
    }
  }

  /**
   * Walks both component trees in parallel, copying text, selection and enabled state from the
   * saved copy into the live one; it relies on both trees having the same structure and child
   * order, as both come from jbInit.
   */
  private void same(Component _from, Component _to) {
    if (_from instanceof JTextComponent) {
      JTextComponent from_c = (JTextComponent) _from;
      JTextComponent to_c = (JTextComponent) _to;
      to_c.setText(from_c.getText());
    }
    if (_from instanceof AbstractButton) {
      AbstractButton from_b = (AbstractButton) _from;
      AbstractButton to_b = (AbstractButton) _to;
      to_b.setText(from_b.getText());
      to_b.setSelected(from_b.isSelected());
      to_b.setEnabled(from_b.isEnabled());
    }
    if (_from instanceof Container) {
      Container from_c = (Container) _from;
      Container to_c = (Container) _to;
      for (int i = 0; i < from_c.getComponentCount(); i++)
        same(from_c.getComponent(i), to_c.getComponent(i));
    }
  }

  void ExitAction(ActionEvent e) {
    System.exit(0);
  }

  void mnNew_actionPerformed(ActionEvent e) {
    // After removing every tab, the initiator is re-added first so it is tab 0 again; its field
    // values are left as they were.
    pnAgents.removeAll();
    pnAgents.add(pInitiator, "");
    pTree.Root.removeAllChildren();
    pTree.update();
    currentFile = null;
    // Clearing currentFile makes the next Save ask for a file name.
    frame.setTitle("New unititled team");
  }

  static class TeamFilter extends javax.swing.filechooser.FileFilter {
    public boolean accept(File pathname) {
      // Accepts by name suffix only, case-sensitive.
      return pathname.getName().endsWith(teamFileTypeExtension);
    }

    public String getDescription() {
      return new StringBuffer("*").append(teamFileTypeExtension).
          append(" - Sight 2.10 robot team").toString();
    }
  }
  static Class stringFilterClass;
  static Class numberFilterClass;
  static Class rangeSelectorClass;
	void jMenuItem1_actionPerformed(ActionEvent e) {
		frmSelectGenerator.main(null);
	}

  /**
   * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can be used
   * inline in the listener expressions of jbInit.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}

/**
 * Forwards alert bell clicks to the panel handler, which resolves the bell class on first use.
 */
class pnTeam_acBell_actionAdapter implements ActionListener {
  private pnTeam adaptee;
  pnTeam_acBell_actionAdapter(pnTeam adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.acBell_actionPerformed(e);
  }
}
