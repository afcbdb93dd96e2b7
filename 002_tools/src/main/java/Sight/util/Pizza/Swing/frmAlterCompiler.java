/*
 * A dialog with one text field, prefilled with the stored alternative compiler command. OK stores
 * the trimmed text through compiler.setAlternative, which also saves the options file; Cancel
 * closes without any change. Empty text makes compilation use the JDK's built-in compiler.
 */
package Sight.util.Pizza.Swing;

import Sight.util.Pizza.compiler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Sets the alternative java compiler (a javac command); empty uses the built-in one. */
public class frmAlterCompiler extends JDialog {
  /**
   * The field is filled once, when the dialog is created, from the value stored at that moment.
   */
  JTextField javac = new JTextField(compiler.getAlternative());

  public frmAlterCompiler() {
    setTitle("Alternative java compiler");
    getContentPane().add(new JLabel("Compiler command (empty: the JDK's built-in compiler)"), BorderLayout.NORTH);
    JPanel p = new JPanel(new BorderLayout());
    p.add(javac, BorderLayout.NORTH);
    getContentPane().add(p, BorderLayout.CENTER);
    JPanel b = new JPanel(new FlowLayout());
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    b.add(ok);
    b.add(cancel);
    getContentPane().add(b, BorderLayout.SOUTH);
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The text is trimmed, so input of only blanks is stored as empty and selects the built-in
        // compiler.
        compiler.setAlternative(javac.getText().trim());
        dispose();
      }
    });
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
  }
}
