package Sight.tools;

import javax.swing.JOptionPane;

/** The About box of the robot tools. */
public class About {
  public static void Show() {
    JOptionPane.showMessageDialog(null, "Sight robot tools\nTeam generator: build, generate and run robot teams.",
        "About Sight", JOptionPane.INFORMATION_MESSAGE);
  }
}
