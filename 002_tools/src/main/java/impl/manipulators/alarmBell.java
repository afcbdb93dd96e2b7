package impl.manipulators;

import Sight.Agents.Agent;

import java.io.FileWriter;
import java.util.Date;
import java.util.Map;

/** Stores a message on each record that reaches it in the file (a report, not a standard result). */
public class alarmBell extends Agent {
  public String file = "alarm.log";
  public String message = "record reached the bell";

  public Map<String, String> process(Map<String, String> record) throws Exception {
    FileWriter w = new FileWriter(file, true);
    w.write(new Date() + " " + record.get("id") + ": " + message + "\n");
    w.close();
    return record;
  }
}
