package Sight.tools.xCreator;

import Sight.tools.xStalker.xStalkerFrame;

/** The robot creator ("new robot"): opens the xStalker sample page window. */
public class Generators {
  public static void main(String[] args) {
    xStalkerFrame.main(args);
  }
}
