package Sight.Agents.Initiators;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/** Reads the region from..to (1-based, inclusive) of each sequence of a FASTA file. */
public class genomeRegion extends fastaReader {
  public int from = 1;
  public int to = 1000;

  public List<Map<String, String>> tasks(String source) throws IOException {
    List<Map<String, String>> r = super.tasks(source);
    for (Map<String, String> t : r) {
      String s = t.get("sequence");
      s = s.substring(Math.min(from - 1, s.length()), Math.min(to, s.length()));
      t.put("sequence", s);
      t.put("length", String.valueOf(s.length()));
    }
    return r;
  }
}
