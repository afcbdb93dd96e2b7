/*
 * Shows two buttons in one column. Each button disposes this chooser and starts the matching tool
 * through its main method with no arguments: Generators opens an empty xStalker window, and
 * teamFrame reloads the options and opens a new team window.
 */
package Sight.tools.xCreator.Components;

import Sight.tools.teamFrame;
import Sight.tools.xCreator.Generators;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;

/** Lets the user pick a generator: the robot creator or the robot team generator. */
public class frmSelectGenerator extends JFrame {

  public frmSelectGenerator() {
    super("Select generator");
    getContentPane().setLayout(new GridLayout(0, 1, 5, 5));
    JButton robot = new JButton("New robot (robot creator)");
    JButton team = new JButton("New robot team");
    getContentPane().add(robot);
    getContentPane().add(team);
    robot.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The chooser is disposed first, so only the chosen tool's window stays open.
        dispose();
        Generators.main(new String[0]);
      }
    });
    team.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
        teamFrame.main(new String[0]);
      }
    });
    // pack sizes the window to the buttons before setLocationRelativeTo(null) centers it on the
    // screen.
    pack();
    setLocationRelativeTo(null);
  }

  public static void main(String[] args) {
    new frmSelectGenerator().setVisible(true);
  }
}
