/*
 * Shows a label, an editable path field and a '...' button. The button opens a file chooser at the
 * typed path; on approval, the chosen absolute path is written back into the field, where
 * getFileName and getFile read it.
 */
package Sight.io.GUI.fileControl;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A labelled file name field with a button that opens the file dialog. */
public class JFile extends JPanel implements ActionListener {
  JLabel label = new JLabel();
  JTextField name = new JTextField();
  JButton browse = new JButton("...");
  /**
   * Passed to the chooser on each open. It stays at files only until setSelectionMode changes it.
   */
  int mode = JFileChooser.FILES_ONLY;

  public JFile() {
    super(new BorderLayout(5, 0));
    add(label, BorderLayout.WEST);
    add(name, BorderLayout.CENTER);
    add(browse, BorderLayout.EAST);
    browse.addActionListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    // The dialog starts from whatever path is currently typed in the field.
    JFileChooser c = new JFileChooser(getFile());
    c.setFileSelectionMode(mode);
    // Cancelling the dialog leaves the field unchanged.
    if (c.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) setFileName(c.getSelectedFile().getAbsolutePath());
  }

  public void setText(String text) {
    label.setText(text);
  }

  public void setSelectionMode(int m) {
    mode = m;
  }

  public void setFileName(String fileName) {
    name.setText(fileName);
  }

  public String getFileName() {
    return name.getText();
  }

  public File getFile() {
    // Never null: an empty field gives a File with an empty path.
    return new File(getFileName());
  }
}
