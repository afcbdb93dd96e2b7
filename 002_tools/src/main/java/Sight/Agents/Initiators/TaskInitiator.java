package Sight.Agents.Initiators;

import Sight.Agents.Agent;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** The data source of a team: reads the tasks the robots work on. */
public abstract class TaskInitiator extends Agent {

  /**
   * Reads the tasks.
   * @param source String the team's command line argument (usually a file name)
   */
  public abstract List<Map<String, String>> tasks(String source) throws IOException;

  /** Called when all robots are through with the task. */
  public void done(Map<String, String> task) throws IOException {
  }

  public Map<String, String> process(Map<String, String> task) {
    return task;
  }
}
