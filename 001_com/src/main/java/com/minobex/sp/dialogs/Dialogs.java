/*
 * Static helpers that show modal JOptionPane dialogs for errors, warnings and yes/no confirmation.
 * The error and confirm helpers replace a null parent with the shared fallbackParent.
 */
package com.minobex.sp.dialogs;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Static utility methods for message dialogs.
 */
public abstract class Dialogs {

    public static final void showError(Component parent, Object msg) {
        showErrorWithFocus(parent, msg, (JComponent) null);
    }

    private static void showErrorWithFocus(Component parent, Object msg,
    		final JComponent focus) {
        if (parent == null) parent = fallbackParent;
        JOptionPane.showMessageDialog(parent, msg, "Error", JOptionPane.ERROR_MESSAGE);
        
        // Focus is requested later on the event thread, after the modal dialog has returned; a
        // null focus leaves focus where it is.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public final void run() {
                if (focus != null) {
                    focus.requestFocus();

                    // The existing text is selected so the user can type over the value that
                    // caused the error.
                    if (focus instanceof JTextField) {
                        ((JTextField) focus).select(0, ((JTextField) focus).getText().length());
                    } else if (focus instanceof JComboBox) {
                        ((JComboBox) focus).getEditor().selectAll();
                    }
                }
            }
        });
    }

    public static final void showWarning(Component parent, Object msg) {
        JOptionPane.showMessageDialog(parent, msg, "Warning", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Returns true for Yes and false for No; any other result, such as closing the dialog window,
     * gives null.
     */
    public static Boolean showConfirm(Component parent, Object msg, String title) {
        if (parent == null) {
        	parent = fallbackParent;
        }
    	int n = JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);
        if (n == JOptionPane.YES_OPTION) {
        	return true;
        } else if (n == JOptionPane.NO_OPTION) {
        	return false;
        }
        return null;
    }
    
    private static Component fallbackParent;
}
