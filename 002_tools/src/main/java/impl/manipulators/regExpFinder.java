package impl.manipulators;

import Sight.Agents.Agent;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a PROSITE-like pattern (such as C-x(2,4)-[DE]-{P}) in the selected field and
 * returns its surrounding; records without it are dropped.
 */
public class regExpFinder extends Agent {
  public String field = "sequence";
  public String pattern = "x";
  public int surrounding = 10;

  public Map<String, String> process(Map<String, String> record) {
    String v = record.get(field);
    if (v == null) return null;
    Matcher m = Pattern.compile(toRegExp(pattern)).matcher(v);
    if (!m.find()) return null;
    record.put(field, v.substring(Math.max(0, m.start() - surrounding), Math.min(v.length(), m.end() + surrounding)));
    record.put("position", String.valueOf(m.start() + 1));
    return record;
  }

  /** PROSITE notation to a java regular expression */
  static String toRegExp(String p) {
    return p.replace("-", "").replaceAll("\\{([^}]*)\\}", "[^$1]").replace('x', '.').replace('X', '.').
        replace('(', '{').replace(')', '}').replace('<', '^').replace('>', '$');
  }
}
