/*
 * Trims each record's sequence to positions from..to and resets its length field to match.
 */
package impl.manipulators;

import Sight.Agents.Agent;

import java.util.Map;

/** Cuts the sequence to the range from..to (1-based, inclusive). */
public class rangeSelector extends Agent {
  public int from = 1;
  public int to = 100;

  public Map<String, String> process(Map<String, String> record) {
    String s = record.get("sequence");
    if (s == null) return null;
    // With from 3 and to 5, "ACGTACGT" gives substring(2, 5) = "GTA"; an end past the text is
    // clipped to its length.
    s = s.substring(Math.min(from - 1, s.length()), Math.min(to, s.length()));
    record.put("sequence", s);
    record.put("length", String.valueOf(s.length()));
    return record;
  }
}
