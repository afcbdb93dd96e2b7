/*
 * Turns a FASTA file into one task per header line. The header gives the id and description, and
 * the following lines are joined into the sequence, with its length.
 */
package Sight.Agents.Initiators;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reads the sequences of a FASTA file: fields "id", "description", "sequence", "length". */
public class fastaReader extends TaskInitiator {

  public List<Map<String, String>> tasks(String source) throws IOException {
    List<Map<String, String>> r = new ArrayList<Map<String, String>>();
    Map<String, String> t = null;
    StringBuffer seq = new StringBuffer();
    for (String line : Files.readAllLines(new File(source).toPath())) {
      line = line.trim();
      if (line.startsWith(">")) {
        // The previous record gets its collected sequence only here, when the next header starts.
        if (t != null) end(t, seq);
        t = new HashMap<String, String>();
        // For example, '>seq1 human chr1' gives id 'seq1' and description 'human chr1'; a header
        // without a space gives an empty description.
        int a = line.indexOf(' ');
        t.put("id", a > 0 ? line.substring(1, a) : line.substring(1));
        t.put("description", a > 0 ? line.substring(a + 1).trim() : "");
        r.add(t);
      }
      else if (t != null) seq.append(line);
    }
    // The last record has no header after it, so it is closed here. Lines before the first header
    // are ignored because t is still null.
    if (t != null) end(t, seq);
    return r;
  }

  static void end(Map<String, String> t, StringBuffer seq) {
    t.put("sequence", seq.toString());
    t.put("length", String.valueOf(seq.length()));
    // Clearing the shared buffer keeps one record's sequence from running into the next.
    seq.setLength(0);
  }
}
