package impl.manipulators;

import Sight.Agents.Agent;

import java.util.Map;

/** Translates the RNA (or DNA) sequence to protein with the standard genetic code. */
public class translator extends Agent {
  /** amino acids of the codons in the order TTT, TTC, TTA, TTG, TCT ... GGG */
  static final String code = "FFLLSSSSYY**CC*WLLLLPPPPHHQQRRRRIIIMTTTTNNKKSSRRVVVVAAAADDEEGGGG";
  static final String bases = "TCAG";

  public Map<String, String> process(Map<String, String> record) {
    String s = record.get("sequence");
    if (s == null) return null;
    s = s.toUpperCase().replace('U', 'T');
    StringBuffer p = new StringBuffer();
    for (int i = 0; i + 3 <= s.length(); i += 3) {
      int a = bases.indexOf(s.charAt(i)), b = bases.indexOf(s.charAt(i + 1)), c = bases.indexOf(s.charAt(i + 2));
      p.append(a < 0 || b < 0 || c < 0 ? 'X' : code.charAt(a * 16 + b * 4 + c));
    }
    record.put("sequence", p.toString());
    record.put("length", String.valueOf(p.length()));
    return record;
  }
}
