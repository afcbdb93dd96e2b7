package impl.manipulators;

import Sight.Agents.Agent;

import java.util.Map;

/** Passes only the records where the selected field is a number from min to max. */
public class numberFilter extends Agent {
  public String field = "length";
  public double min = 0;
  public double max = Double.MAX_VALUE;

  public Map<String, String> process(Map<String, String> record) {
    try {
      double v = Double.parseDouble(record.get(field));
      return v >= min && v <= max ? record : null;
    }
    catch (Exception e) {
      return null;
    }
  }
}
