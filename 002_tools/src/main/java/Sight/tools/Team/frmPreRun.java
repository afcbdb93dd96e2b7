/*
 * Shows a modal dialog with the file the team launcher was written to and its command, and takes a
 * task file or sequence. It records which of its three buttons closed it. Show fills the fields,
 * blocks until the dialog closes, then returns that choice; getAutoTask reads the task field
 * afterwards.
 */
package Sight.tools.Team;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** Asks before the team runs: the launcher file, the task (data) file, and how to run. */
public class frmPreRun extends JDialog {
  public JTextField lsFile = new JTextField();
  public JTextField lsTask = new JTextField();
  JTextArea command = new JTextArea(4, 50);
  /**
   * Starts at 2, cancel, so closing the window by its frame before any button was pressed counts
   * as cancel.
   */
  int result = 2;

  public frmPreRun() {
    setTitle("Run the team");
    setModal(true);
    JPanel p = new JPanel(new GridLayout(0, 1));
    p.add(new JLabel("Launcher written to"));
    p.add(lsFile);
    p.add(new JLabel("Task: data file (or sequence) for the initiator"));
    p.add(lsTask);
    getContentPane().add(p, BorderLayout.NORTH);
    command.setLineWrap(true);
    command.setEditable(false);
    getContentPane().add(new JScrollPane(command), BorderLayout.CENTER);
    JPanel b = new JPanel();
    String[] t = {"Run and exit", "Run", "Cancel"};
    for (int i = 0; i < t.length; i++) {
      // Each button's index becomes the result: 0 is run and exit, 1 is run, 2 is cancel.
      final int r = i;
      JButton bt = new JButton(t[i]);
      bt.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          result = r;
          dispose();
        }
      });
      b.add(bt);
    }
    getContentPane().add(b, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(null);
  }

  /** @return int 0 run and exit, 1 run, 2 cancel */
  public static int Show(String file, String cmd, frmPreRun fp) {
    fp.lsFile.setText(file);
    fp.command.setText(cmd);
    // Because the dialog is modal, setVisible blocks here, so result is read only once the dialog
    // has closed.
    fp.setVisible(true);
    return fp.result;
  }

  /** the task file, null if none is given */
  public File getAutoTask() {
    String t = lsTask.getText().trim();
    // Blank or whitespace-only text counts as no task.
    return t.length() == 0 ? null : new File(t);
  }
}
