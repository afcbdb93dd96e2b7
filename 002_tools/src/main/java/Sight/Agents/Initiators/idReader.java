package Sight.Agents.Initiators;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads the ids with auto-restart support: the ids done are written to
 * <i>source</i>.done, and skipped when the team is started again.
 */
public class idReader extends idReader_simple {

  transient File doneFile;

  public List<Map<String, String>> tasks(String source) throws IOException {
    List<Map<String, String>> r = super.tasks(source);
    doneFile = new File(source + ".done");
    if (doneFile.exists()) {
      List<String> done = Files.readAllLines(doneFile.toPath());
      for (Iterator<Map<String, String>> i = r.iterator(); i.hasNext(); )
        if (done.contains(i.next().get("id"))) i.remove();
    }
    return r;
  }

  public void done(Map<String, String> task) throws IOException {
    FileWriter w = new FileWriter(doneFile, true);
    try {
      w.write(task.get("id") + "\n");
    } finally {
      w.close();
    }
  }
}
