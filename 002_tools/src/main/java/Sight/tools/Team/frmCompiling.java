/*
 * Shows a small centred window with a message and a progress bar while a source compiles.
 */
package Sight.tools.Team;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/** Shown while a source compiles. */
public class frmCompiling extends JFrame {
  JProgressBar progress = new JProgressBar(0, 40);

  public frmCompiling() {
    super("Compiling");
    getContentPane().add(new JLabel("Compiling, please wait..."), BorderLayout.NORTH);
    getContentPane().add(progress, BorderLayout.CENTER);
    setSize(300, 80);
    setLocationRelativeTo(null);
  }

  public void setProgress(int p) {
    // The bar runs from 0 to 40, so the remainder makes it wrap: progress 45 shows 5, a looping
    // busy indicator.
    progress.setValue(p % 40);
  }
}
