/*
 * Asks the user for a password or passphrase under a read-only prompt and reports whether OK or
 * Cancel ended it. Either constructor builds the layout through initComponents, fills the prompt,
 * and binds Enter or Accept to OK and Escape to Cancel, all routed into jbActionPerformed. That
 * handler stores the result in returnVal and hides the dialog, which lets getInput return;
 * getInput packs, centres and shows the dialog. Callers then read the secret with getPwd, and
 * echoInput switches between masked and visible typing. The static parent is shared by every
 * instance and is set by setParent or the three-argument constructor.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Password/passphrase input dialog box.
 *
 */
public class PwdInputDialog extends ReSTDialog {

    private Object waitForInput = new Object();
    private boolean bNewLoc = false;
    private boolean isFirst = true;
    /**
     * Starts at 0, which equals CANCEL_OPTION, and getInput does not reset it, so a reused dialog
     * keeps the previous result until a button sets a new one.
     */
    private int returnVal = 0;
    /**
     * Owner used by the one-argument constructor; it stays null until setParent or the
     * three-argument constructor assigns it.
     */
    static JFrame parent = null;

    /** Creates new form PwdInputDialog */
    public PwdInputDialog(String inputText) {
        // Uses whichever static parent was last set as owner, and always asks for a modal dialog.
        super(parent, true);

        initComponents();
        // The prompt goes into the read-only text area above the password field.
        jtaInputBox.setText(inputText);
        //Action performed by the OK and cancel key bindings
        AbstractAction outputAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jbActionPerformed(e);
            }
        };
        // These window-wide bindings let Enter finish with OK even while the password field has
        // keyboard focus.
        jbOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ACCEPT, 0), "finishedOk");
        jbOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "finishedOk");
        jbCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "finishedCancel");
        jbOk.getActionMap().put("finishedOk", outputAction);
        jbCancel.getActionMap().put("finishedCancel", outputAction);
        jpfInput.requestFocusInWindow();
        // Also registers OK as the root pane's default button; the three-argument constructor
        // skips this and relies on the Enter binding alone.
        this.getRootPane().setDefaultButton(jbOk);
    }

    /** Creates new form PwdInputDialog */
    public PwdInputDialog(JFrame f, String inputText, boolean modal) {
        super(f, modal);

        // Overwrites the class-wide parent, so later one-argument constructions also get this
        // frame as owner.
        parent = f;
        initComponents();
        jtaInputBox.setText(inputText);
        if (parent != null) {
            this.getContentPane().setBackground(parent.getBackground());
        }

        //Action performed by the OK and cancel key bindings
        AbstractAction outputAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jbActionPerformed(e);
            }
        };
        jbOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ACCEPT, 0), "finishedOk");
        jbOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "finishedOk");
        jbCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "finishedCancel");
        jbOk.getActionMap().put("finishedOk", outputAction);
        jbCancel.getActionMap().put("finishedCancel", outputAction);
        jpfInput.requestFocusInWindow();
    }
    private void initComponents() {//GEN-BEGIN:initComponents
        
        jlblIcon = new JLabel();
        jtaInputBox = new JTextArea();
        jpfInput = new JPasswordField();
        jpButtons = new JPanel();
        jbOk = new JButton();
        jbCancel = new JButton();
        
        getContentPane().setLayout(new GridBagLayout());
        
        // Closing the window does nothing, so only OK, Cancel or their key bindings end the
        // dialog.
        setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
        setTitle("Enter the password or passphrase");
        setBackground(new Color(233, 236, 233));
        // This runs after the constructor's super call, so every instance ends up modal whatever
        // flag was passed, and the show call in getInput blocks.
        setModal(true);
        getAccessibleContext().setAccessibleName("Create/Edit Location(s)");
        jlblIcon.setBackground(new Color(233, 236, 233));
        jlblIcon.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
        
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // The icon spans all three rows of column 0, while the prompt, password field and buttons
        // stack in rows 0 to 2 of column 1.
        gridBagConstraints1.gridheight = 3;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.weighty = 0.1;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(jlblIcon, gridBagConstraints1);
        
        jtaInputBox.setBackground(new Color(233, 236, 233));
        jtaInputBox.setEditable(false);
        jtaInputBox.setWrapStyleWord(true);
        jtaInputBox.setOpaque(false);
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.anchor = GridBagConstraints.NORTH;
        gridBagConstraints2.weightx = 0.1;
        gridBagConstraints2.insets = new Insets(0, 3, 3, 0);
        getContentPane().add(jtaInputBox, gridBagConstraints2);
        
        // Thirty columns set the field's preferred width, which then largely decides the packed
        // dialog's width.
        jpfInput.setColumns(30);
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.NORTH;
        gridBagConstraints4.weightx = 0.1;
        gridBagConstraints4.insets = new Insets(3, 3, 0, 0);
        getContentPane().add(jpfInput, gridBagConstraints4);
        
        jpButtons.setLayout(new GridLayout(1, 0));
        jpButtons.setOpaque(false);
        jbOk.setText("Ok");
        jbOk.setMaximumSize(new Dimension(67, 25));
        jbOk.setMinimumSize(new Dimension(67, 25));
        jbOk.setPreferredSize(new Dimension(67, 25));
        jbOk.setOpaque(false);
        jbOk.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jbActionPerformed(evt);
            }
        });
        
        jpButtons.add(jbOk);
        
        jbCancel.setText("Cancel");
        jbCancel.setOpaque(false);
        jbCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jbActionPerformed(evt);
            }
        });
        
        jpButtons.add(jbCancel);
        
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints3.insets = new Insets(2, 2, 2, 0);
        getContentPane().add(jpButtons, gridBagConstraints3);
        
        // Sizes the dialog to its preferred sizes; getInput packs again because the prompt text is
        // set only after this runs.
        pack();
    }//GEN-END:initComponents
    
    final void jbActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbActionPerformed
        // A source that is neither button leaves returnVal unchanged but still hides the dialog.
        if (evt.getSource().equals(jbOk)) {
            returnVal = OK_OPTION;
        } else if (evt.getSource().equals(jbCancel)) {
            returnVal = CANCEL_OPTION;
        }
        hide();
    }//GEN-LAST:event_jbActionPerformed

    /**
     * Get the user input
     * @return    Whether clicked OK or Cancel
     */
    public int getInput() {
        pack();
        Dimension screenSize = getToolkit().getScreenSize();
        // Centres the packed size; for a 1920 by 1080 screen and a 420 by 140 dialog, x = 960 -
        // 210 = 750 and y = 540 - 70 = 470.
        this.setLocation((int) (0.5 * (double) screenSize.width - 0.5 * this.getSize().width), (int) (0.5 * (double) screenSize.height - 0.5 * this.getSize().height));
        jpfInput.requestFocusInWindow();
        show();
        return returnVal;
    }

    /**
     * Get the password/passphrase
     * @return    Pasphrase char array
     */
    public char[] getPwd() {
        // Returns characters rather than a String; the array is empty if nothing was typed.
        return jpfInput.getPassword();
    }

    public void echoInput(boolean echo) {
        if (echo) {
            // An echo char of 0 shows the typed text
            jpfInput.setEchoChar((char) 0);
        } else {
            // Masks each typed character with an asterisk.
            jpfInput.setEchoChar('*');
        }
    }

    /**
     * Preset a parent Frame for the dialog box
     * @param fr    Swing JFrame
     */
    public static void setParent(JFrame fr) {
        // Affects only instances created afterwards with the one-argument constructor, because the
        // owner is fixed when super runs.
        parent = fr;
    }
    // Variables declaration
    private JButton jbCancel;
    private JButton jbOk;
    private JLabel jlblIcon;
    private JPanel jpButtons;
    private JPasswordField jpfInput;
    private JTextArea jtaInputBox;
}
