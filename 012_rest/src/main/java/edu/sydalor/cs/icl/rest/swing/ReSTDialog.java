/*
 * Base dialog that defines the shared OK and CANCEL result codes and, once per class load, decides
 * whether to apply a focus workaround for old Mac OS X MRJ runtimes.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Swing GUI dialog class
 *
 */
public class ReSTDialog extends JDialog {

    public static int OK_OPTION = 1;
    public static int CANCEL_OPTION = 0;
    private static boolean patchMacOS = false;

    // Detect old Mac OS X (MRJ, version 10.3 or earlier) runtimes
    static {
        // For example, "10.3.9" yields major 10 and minor 3, so the patch applies when mrj.version
        // is set, while "10.4" gives minor 4 and skips it. A missing or non-numeric part stays 0.
        String temp = System.getProperty("os.version");
        if (temp != null) {
            String[] OSver = temp.split("\\.");
            int major = 0;
            int minor = 0;
            try {
                major = Integer.parseInt(OSver[0]);
            } catch (Exception e1) {
            }
            try {
                minor = Integer.parseInt(OSver[1]);
            } catch (Exception e1) {
            }
            patchMacOS = System.getProperty("mrj.version") != null && major <= 10 && minor <= 3;
        }
    }

    public ReSTDialog(Frame f, boolean b) {
        super(f, b);
        if (f != null) {
            getContentPane().setBackground(f.getBackground());
        }
        setFocusCycleRoot(false);
        if (patchMacOS) {
            // On flagged runtimes the dialog window itself cannot take focus, which leaves focus
            // to its child components.
            setFocusable(false);
        }
    }
}
