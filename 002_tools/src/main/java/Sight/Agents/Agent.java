package Sight.Agents;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * A robot of the team. A task (record) is a map of named fields, such as
 * "id", "sequence" and "length"; each robot gets the result of its boss and hands
 * its own result to the robots below it. The public fields are the robot's settings.
 */
public abstract class Agent implements Serializable {

  /** The name of the robot, shown in the team tree. */
  public String getAgentName() {
    return getClass().getName();
  }

  /**
   * Processes one record.
   * @param record Map the result of the boss robot (a copy, may be changed)
   * @return Map the result for the robots below, or null to drop the record
   */
  public abstract Map<String, String> process(Map<String, String> record) throws Exception;

  /** The record as an XML element, for the XML report of a team. */
  public static String toXML(String robot, Map<String, String> record) {
    StringBuffer s = new StringBuffer("<result robot=\"").append(robot).append("\">");
    for (Iterator<Map.Entry<String, String>> i = record.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry<String, String> e = i.next();
      s.append("<").append(e.getKey()).append(">").append(String.valueOf(e.getValue()).
          replace("&", "&amp;").replace("<", "&lt;")).append("</").append(e.getKey()).append(">");
    }
    return s.append("</result>").toString();
  }
}
