package impl.manipulators;

import Sight.Agents.Agent;

import java.util.Map;
import java.util.regex.Pattern;

/** Passes only the records where the selected field contains the regular expression. */
public class stringFilter extends Agent {
  public String field = "sequence";
  public String pattern = ".*";

  public Map<String, String> process(Map<String, String> record) {
    String v = record.get(field);
    return v != null && Pattern.compile(pattern).matcher(v).find() ? record : null;
  }
}
