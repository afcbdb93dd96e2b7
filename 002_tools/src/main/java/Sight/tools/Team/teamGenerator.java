/*
 * Builds the Java source text of a standalone team program from the team panel's fields and its
 * tree of robots. create_team writes the header and main method, then calls declare once for the
 * initiator and once for each robot node. It then calls robots, which nests each child's process
 * call inside its parent's non-null result check, so a record flows down every branch. Leaves
 * print the record that reaches them to the output file, either as plain lines or as XML elements.
 */
package Sight.tools.Team;

import Sight.Agents.Agent;
import Sight.Agents.Initiators.idReader;

import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Writes the java source of the team: a program that reads the tasks with the
 * initiator (argument: -f file, or the file / sequence itself), passes each through the
 * tree of robots and writes what reaches the last robots to team name.txt
 * (or .xml) in the current folder.
 */
public class teamGenerator {
  pnTeam team;

  public teamGenerator(pnTeam team) {
    this.team = team;
  }

  public String create_team() {
    StringBuffer s = new StringBuffer();
    String name = team.jName.getText().trim();
    String pkg = team.jPackage.getText().trim();
    boolean xml = team.cbXML.isSelected();
    // An empty package field leaves the generated class in the default package.
    if (pkg.length() > 0) s.append("package ").append(pkg).append(";\n\n");
    s.append("import java.io.*;\nimport java.util.*;\n\n/**\n * ").
        append(team.jPurpose.getText().replace("*/", "* /").replace("\n", "\n * ")).
        append("\n */\npublic class ").append(name).append(" {\n").
        append("  public static void main(String[] args) throws Exception {\n").
        append("    String source = args.length > 1 && args[0].equals(\"-f\") ? args[1] : args.length > 0 ? args[0] : \"\";\n");
    // The initiator has no pnAgent, so declare copies the current values of its fields straight
    // from the object.
    declare(s, "initiator", team.initiator, null);
    // Every robot variable is declared before the loop so the nested calls can refer to it by its
    // instance name. Instance names must therefore be distinct, or the generated class declares
    // the same variable twice. Nodes whose user object is not a pnAgent are skipped.
    for (java.util.Enumeration e = team.pTree.Root.depthFirstEnumeration(); e.hasMoreElements(); ) {
      Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
      if (o instanceof pnAgent) declare(s, ((pnAgent) o).getAgentInstanceName(), ((pnAgent) o).getAgent(), (pnAgent) o);
    }
    String out = name + (xml ? ".xml" : ".txt");
    boolean restart = team.initiator instanceof idReader;
    // The generated program appends only when the initiator is an idReader and a file named source
    // + ".done" exists. Otherwise it truncates the output file.
    s.append("    PrintStream out = new PrintStream(new FileOutputStream(\"").append(out).append("\", ").append(restart ? "new File(source + \".done\").exists()" : "false").append("));\n");
    // The opening tag is written only to an empty file, so a run that appends does not repeat it.
    if (xml) s.append("    if (new File(\"").append(out).append("\").length() == 0) out.println(\"<team name=\\\"").append(name).append("\\\">\");\n");
    s.append("    for (Map<String, String> r : initiator.tasks(source)) {\n");
    if (restart) s.append("      try {\n");
    robots(s, team.pTree.Root, "r", restart ? "        " : "      ", xml);
    // In restart mode, an OutOfMemoryError while processing a record ends the generated program
    // with exit code 55.
    if (restart) s.append("      }\n      catch (OutOfMemoryError e) {\n        System.exit(55);\n      }\n");
    s.append("      initiator.done(r);\n    }\n");
    if (xml) s.append("    out.println(\"</team>\");\n");
    s.append("    out.close();\n    System.out.println(\"Results written to \" + new File(\"").append(out).
        append("\").getAbsolutePath());\n  }\n}\n");
    return s.toString();
  }

  /** declares the robot and sets its settings */
  void declare(StringBuffer s, String var, Agent a, pnAgent p) {
    // The runtime class name is used, so the generated "new" needs that class to have a
    // no-argument constructor reachable from the team's package.
    String cls = a.getClass().getName();
    s.append("    ").append(cls).append(" ").append(var).append(" = new ").append(cls).append("();\n");
    Map<String, String> set = p == null ? null : p.getSettings();
    for (Field f : pnAgent.parameters(a)) {
      String v;
      try {
        // With a pnAgent, values come from its settings map by field name; without one, the
        // field's current value is read by reflection.
        v = set == null ? String.valueOf(f.get(a)) : set.get(f.getName());
      }
      catch (Exception e) {
        // A field that cannot be read is left out of the generated code.
        continue;
      }
      // String values are quoted with backslashes and quotes escaped; other values are written as
      // their text. For example, an int field count of 5 gives "x.count = 5;".
      if (f.getType() == String.class) v = "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
      s.append("    ").append(var).append(".").append(f.getName()).append(" = ").append(v).append(";\n");
    }
  }

  /** passes the record through the robots below the node; the last ones write their results */
  void robots(StringBuffer s, DefaultMutableTreeNode node, String in, String ind, boolean xml) {
    if (node.getChildCount() == 0) {
      // A root with no children is itself the leaf, so the initiator's record is written directly
      // under the label "initiator".
      String robot = node == team.pTree.Root ? "initiator" : ((pnAgent) node.getUserObject()).getAgentInstanceName();
      s.append(ind).append(xml ? "out.println(Sight.Agents.Agent.toXML(\"" + robot + "\", " + in + "));\n" :
          "out.println(" + in + ");\n");
    }
    for (int i = 0; i < node.getChildCount(); i++) {
      DefaultMutableTreeNode c = (DefaultMutableTreeNode) node.getChildAt(i);
      String var = ((pnAgent) c.getUserObject()).getAgentInstanceName();
      // Each child gets its own copy of the parent's record, so a robot that changes its input
      // does not affect its siblings. For the tree root -> A -> B this gives A_r = A.process(copy
      // of r), and inside its null check B_r = B.process(copy of A_r).
      s.append(ind).append("Map<String, String> ").append(var).append("_r = ").append(var).
          append(".process(new HashMap<String, String>(").append(in).append("));\n");
      // A null result drops the record for that branch only.
      s.append(ind).append("if (").append(var).append("_r != null) {\n");
      // Each level of nesting adds two spaces of indent.
      robots(s, c, var + "_r", ind + "  ", xml);
      s.append(ind).append("}\n");
    }
  }
}
