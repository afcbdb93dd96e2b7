/*
 * Builds the team window around a pnTeam panel. The panel gets a back reference to the frame and
 * supplies its menu as the window's menu bar; closing the window ends the program.
 */
package Sight.tools;

import Sight.tools.Team.pnTeam;
import Sight.tools.xCreator.Options;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** The window of the robot team generator. */
public class teamFrame extends JFrame {
  public pnTeam pn;

  public teamFrame() {
    super("New unititled team");
    pn = new pnTeam();
    pn.frame = this;
    setJMenuBar(pn.getMenu());
    getContentPane().add(pn, BorderLayout.CENTER);
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    setSize(900, 600);
  }

  public static void main(String[] args) {
    // The stored options are reloaded before the window is built on the event thread.
    Options.load();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        new teamFrame().setVisible(true);
      }
    });
  }
}
