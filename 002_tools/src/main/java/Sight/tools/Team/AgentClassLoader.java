package Sight.tools.Team;

import Sight.util.Pizza.compiler;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

/**
 * Loads robot (and team) classes from their .class files; each load takes a fresh
 * loader, so a recompiled robot is loaded anew. The class folder is added to the
 * class path of the compiler, so teams using the robot compile and run.
 */
public class AgentClassLoader extends ClassLoader {
  public static AgentClassLoader loader = new AgentClassLoader();

  public AgentClassLoader() {
    super(AgentClassLoader.class.getClassLoader());
  }

  public Class Load(File classFile) throws Exception {
    byte[] b = Files.readAllBytes(classFile.toPath());
    String name = new AgentClassLoader().defineClass(null, b, 0, b.length).getName();
    String path = classFile.getAbsolutePath();
    File root = new File(path.substring(0, path.length() - (name.replace('.', File.separatorChar) + ".class").length()));
    compiler.classPath.add(root.getAbsolutePath());
    return new URLClassLoader(new URL[] {root.toURI().toURL()}, getParent()).loadClass(name);
  }
}
