package Sight.Agents.Initiators;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One task from the user-entered sequence or id: the argument itself, or the
 * content of the file it names. Fields "id", "sequence", "length".
 */
public class justSequence extends TaskInitiator {

  public List<Map<String, String>> tasks(String source) throws IOException {
    File f = new File(source);
    String s = f.isFile() ? new String(Files.readAllBytes(f.toPath())).replaceAll("\\s", "") : source.trim();
    Map<String, String> t = new HashMap<String, String>();
    t.put("id", s);
    t.put("sequence", s);
    t.put("length", String.valueOf(s.length()));
    List<Map<String, String>> r = new ArrayList<Map<String, String>>();
    r.add(t);
    return r;
  }
}
