package Sight.io.GUI.sightfilechooser;

import java.io.File;

import javax.swing.JFileChooser;

/** The file dialog of the tools, opening in the given folder. */
public class SFileChooser extends JFileChooser {

  public void setCurrentFolder(File folder) {
    setCurrentDirectory(folder);
  }

  public void setMultipleSelectionEnabled(boolean b) {
    setMultiSelectionEnabled(b);
  }
}
