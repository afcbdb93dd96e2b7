package Sight.tools.xStalker;

/**
 * Temporary placeholder so the team generator compiles: replaced by the xStalker
 * issue's window (issue 10), which the merge takes.
 */
public class xStalkerFrame {
  public static void main(String[] args) {
  }
}
