package Sight.Agents.Initiators;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Reads the ids, one a line, from a file: each gives a task with the field "id". */
public class idReader_simple extends TaskInitiator {

  public List<Map<String, String>> tasks(String source) throws IOException {
    List<Map<String, String>> r = new ArrayList<Map<String, String>>();
    for (String line : Files.readAllLines(new File(source).toPath())) {
      if (line.trim().length() == 0) continue;
      Map<String, String> t = new HashMap<String, String>();
      t.put("id", line.trim());
      r.add(t);
    }
    return r;
  }
}
