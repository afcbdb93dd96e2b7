/*
 * Holds the tools' settings in one shared Properties object, current. It is read from
 * options.properties in the polygon folder when the class loads, and written back only by save.
 * Getters fall back to defaults when a key is missing: the polygon folder for JavaFolder and
 * "teams" for TeamPackage. Setters change memory only.
 */
package Sight.tools.xCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * The stored settings of the robot tools: a properties file in the working folder
 * (the "polygon": system property sight.polygon, else ~/sight).
 */
public class Options {
  public static String defaultPolygon = System.getProperty("sight.polygon",
      System.getProperty("user.home") + File.separator + "sight");
  /**
   * This is true on any system whose file separator is '/'.
   */
  public static boolean Linux = File.separatorChar == '/';
  /**
   * Static initializers run in text order, so current exists before the static block below calls
   * load.
   */
  public static Options current = new Options();
  public Properties properties = new Properties();

  static {
    load();
  }

  static File file() {
    return new File(defaultPolygon, "options.properties");
  }

  /** Reads the stored settings, creating the working folder if needed */
  public static void load() {
    // The folder is created here so that a later save can create the file inside it.
    new File(defaultPolygon).mkdirs();
    try {
      FileInputStream in = new FileInputStream(file());
      // Properties.load adds to the keys already held, so calling load again merges the file into
      // the current settings.
      current.properties.load(in);
      in.close();
    }
    catch (Exception e) {}
  }

  public static void save() {
    try {
      FileOutputStream out = new FileOutputStream(file());
      current.properties.store(out, "Sight robot tools");
      out.close();
    }
    catch (Exception e) {
      // A failed save only prints the error; the settings stay in memory.
      e.printStackTrace();
    }
  }

  public String getJavaFolder() {
    return properties.getProperty("JavaFolder", defaultPolygon);
  }

  public void setJavaFolder(String folder) {
    properties.setProperty("JavaFolder", folder);
  }

  public String getTeamPackageName() {
    return properties.getProperty("TeamPackage", "teams");
  }

  public void setTeamPackageName(String name) {
    properties.setProperty("TeamPackage", name);
  }

  public void setExeFolder(String folder) {
    properties.setProperty("ExeFolder", folder);
  }
}
