/*
 * Builds text about a robot by reflection over the fields returned by pnAgent.parameters, and
 * shows it through show. Generate writes ready-to-paste Java that creates the robot, assigns each
 * field its current value and calls process on a sample record. Info lists each field's type and
 * name and describes the record map going in and coming out.
 */
package Sight.tools.xCreator.Wizards;

import Sight.Agents.Agent;
import Sight.tools.Team.pnAgent;

import java.lang.reflect.Field;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Shows how to use a robot from java code: its settings and its processing call. */
public class useAgent {

  /** Shows java code that creates, sets up and calls the robot */
  public static void Generate(Agent a) {
    String cls = a.getClass().getName();
    StringBuffer s = new StringBuffer(cls).append(" robot = new ").append(cls).append("();\n");
    // A field that cannot be read is left out.
    for (Field f : pnAgent.parameters(a)) {
      try {
        Object v = f.get(a);
        s.append("robot.").append(f.getName()).append(" = ").
            append(v instanceof String ? "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : String.valueOf(v)).append(";\n");
      }
      catch (Exception e) {}
    }
    s.append("java.util.Map<String, String> record = new java.util.HashMap<String, String>();\n").
        append("record.put(\"id\", \"my id\");\nrecord.put(\"sequence\", \"ACGT\");\n").
        append("java.util.Map<String, String> result = robot.process(record); // null: dropped\n");
    show("Code for using " + a.getAgentName(), s.toString());
  }

  /** Shows the request (settings and record) and response of the robot */
  public static void Info(Agent a) {
    StringBuffer s = new StringBuffer("Robot ").append(a.getAgentName()).append("\n\nSettings:\n");
    for (Field f : pnAgent.parameters(a)) s.append("  ").append(f.getType().getSimpleName()).append(" ").append(f.getName()).append("\n");
    s.append("\nRequest: java.util.Map<String, String> record (fields such as id, sequence, length)\n").
        append("Response: java.util.Map<String, String> result for the robots below, or null to drop the record\n");
    show(a.getAgentName(), s.toString());
  }

  static void show(String title, String text) {
    JTextArea t = new JTextArea(text, 15, 60);
    // The text area stays editable so its text can be selected and copied. The message dialog
    // blocks until it is closed.
    JOptionPane.showMessageDialog(null, new JScrollPane(t), title, JOptionPane.INFORMATION_MESSAGE);
  }
}
