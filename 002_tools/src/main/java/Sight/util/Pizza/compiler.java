package Sight.util.Pizza;

import Sight.Agents.Agent;
import Sight.tools.xCreator.Options;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Compiles robot and team sources with the JDK's compiler (or the alternative
 * compiler chosen by the user); the classes are written beside the source.
 * No Pizza compiler is available: .pizza sources are refused.
 */
public class compiler {
  /** class folders of the loaded robots, added to the class path */
  public static final Set<String> classPath = new LinkedHashSet<String>();
  static final String alternativeProperty = "AlternativeCompiler";

  public static String getAlternative() {
    return Options.current.properties.getProperty(alternativeProperty, "");
  }

  public static void setAlternative(String javac) {
    Options.current.properties.setProperty(alternativeProperty, javac);
    Options.save();
  }

  /** @return int 0 on success */
  public static int compile(String file) throws Exception {
    if (file.endsWith(".pizza")) {
      System.out.println("No Pizza compiler is available, " + file + " is refused: write the robot in Java.");
      return 1;
    }
    String cp = getClassPath(file, null);
    if (getAlternative().length() > 0)
      return new ProcessBuilder(getAlternative(), "-cp", cp, file).inheritIO().start().waitFor();
    JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
    if (jc == null) {
      System.out.println("No java compiler in this runtime (a JDK is needed).");
      return 1;
    }
    return jc.run(null, null, null, "-cp", cp, file);
  }

  /**
   * The class path to compile or run the given source: its package root, the robots'
   * class folders and the tools' own classes.
   */
  public static String getClassPath(String file, String packageName) {
    File root = new File(file).getAbsoluteFile().getParentFile();
    if (packageName != null)
      for (int i = 0; i < packageName.split("\\.").length; i++) root = root.getParentFile();
    StringBuffer s = new StringBuffer(root.getAbsolutePath());
    for (String p : classPath) s.append(File.pathSeparator).append(p);
    try {
      s.append(File.pathSeparator).append(new File(Agent.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
    }
    catch (Exception e) {}
    for (String p : System.getProperty("java.class.path").split(File.pathSeparator))
      if (p.length() > 0) s.append(File.pathSeparator).append(new File(p).getAbsolutePath());
    return s.toString();
  }
}
