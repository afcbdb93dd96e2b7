/*
 * Opens a plain text editor window for one file, with a Save button that writes the whole text
 * area back to that file. launch_file is the way in from outside the package and decides the
 * starting text.
 */
package Sight.tools.xCreator.javaEditors;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** A java editor window on one file. */
public class multiEdit extends JFrame {
  File file;
  JTextArea text = new JTextArea();

  multiEdit(File f) {
    super(f.getAbsolutePath());
    file = f;
    text.setFont(new Font("Monospaced", Font.PLAIN, 12));
    getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
    JButton save = new JButton("Save");
    save.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          write(file, text.getText());
        }
        catch (Exception exc) {
          // On a failed save the edited text stays in the window, so the user can try again.
          JOptionPane.showMessageDialog(multiEdit.this, "Unable to save " + file);
        }
      }
    });
    JPanel p = new JPanel();
    p.add(save);
    getContentPane().add(p, BorderLayout.NORTH);
    setSize(700, 500);
  }

  static void write(File f, String s) throws Exception {
    // Missing parent folders are created; a bare relative name has no parent and is written in the
    // working folder.
    if (f.getParentFile() != null) f.getParentFile().mkdirs();
    // getBytes uses the platform's default charset, which is the same one used when the file is
    // read back in launch_file.
    Files.write(f.toPath(), s.getBytes());
  }

  /**
   * Opens the file in the editor. A non-empty text is first saved to the file;
   * with an empty one the file's content is shown.
   */
  public static void launch_file(File f, String s) {
    try {
      // A non-empty s overwrites the file. With null or empty s, an existing file's content is
      // shown; otherwise the area starts empty.
      if (s != null && s.length() > 0) write(f, s);
      else if (f.exists()) s = new String(Files.readAllBytes(f.toPath()));
    }
    catch (Exception e) {
      // An I/O failure becomes an unchecked exception, and no window is opened.
      throw new RuntimeException(e);
    }
    multiEdit m = new multiEdit(f);
    m.text.setText(s);
    m.setVisible(true);
  }
}
