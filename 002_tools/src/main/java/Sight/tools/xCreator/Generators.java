package Sight.tools.xCreator;

import Sight.tools.teamFrame;
import Sight.tools.xStalker.xStalkerFrame;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.SwingUtilities;

/** The robot creator ("new robot"): opens the xStalker sample page window; closing it shows the team window hidden for it again. */
public class Generators {
  public static void main(final String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        xStalkerFrame frame = new xStalkerFrame();
        if (args.length > 0) frame.open(new File(args[0]));
        frame.addWindowListener(new WindowAdapter() {
          public void windowClosed(WindowEvent e) {
            for (Frame f : Frame.getFrames())
              if (f instanceof teamFrame && f.isDisplayable() && !f.isVisible()) f.setVisible(true);
          }
        });
        frame.setVisible(true);
      }
    });
  }
}
