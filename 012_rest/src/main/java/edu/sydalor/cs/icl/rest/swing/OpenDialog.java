/*
 * Shows a small dialog where the user types or browses to a file location, then reports whether Go
 * or Cancel ended it. initComponents builds a row of label, text field and Browse button with a
 * Go/Cancel panel beneath. The constructor adds keyboard bindings so Enter and Escape reach the
 * same handler as the buttons. Every button and binding goes into jbtnActionPerformed: Browse only
 * fills the text field, while Go and Cancel set returnVal and hide the dialog. Callers run
 * getInput and then read the chosen text with getFileLocation.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Open dialog box.
 */
public class OpenDialog extends ReSTDialog {

    private Object waitForInput = new Object();
    private boolean bNewLoc = false;
    private boolean isFirst = true;
    /**
     * Result of the last display; after getInput runs it holds OK_OPTION or CANCEL_OPTION from
     * ReSTDialog.
     */
    private int returnVal = 0;
    static JFrame parent = null;

    // Variables declaration
    private JButton jbtnBrowse;
    private JButton jbtnCancel;
    private JButton jbtnGo;
    private JComboBox jcbLocation;
    private JLabel jlblLocation;
    private JPanel jpnlButtons;
    /**
     * Holds the location that getFileLocation returns; it is filled by typing, by getInput's
     * preset or by Browse.
     */
    private JTextField jtfLocation;

    /**
     * Create the open dialog box
     * @param parent AWT Frame
     * @param modal Whether this is a modal dialog box.
     */
    public OpenDialog(Frame parent, boolean modal) {
        super(parent, modal);
        
        initComponents();
        //Action performed by the OK and cancel key bindings
        AbstractAction outputAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                jbtnActionPerformed(e);
            }
        };
        // WHEN_IN_FOCUSED_WINDOW lets Enter or Accept trigger Go and Escape trigger Cancel
        // wherever focus sits. The bound action's event carries the button as its source, so
        // jbtnActionPerformed tells the keys apart exactly as it does clicks.
        jbtnGo.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ACCEPT, 0), "finishedOk");
        jbtnGo.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "finishedOk");
        jbtnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "finishedCancel");
        jbtnGo.getActionMap().put("finishedOk", outputAction);
        jbtnCancel.getActionMap().put("finishedCancel", outputAction);
        // Also lets the root pane route Enter to Go.
        this.getRootPane().setDefaultButton(jbtnGo);
        jbtnBrowse.requestFocusInWindow();
    }
    private void initComponents() {//GEN-BEGIN:initComponents
        
        jcbLocation = new JComboBox();
        jlblLocation = new JLabel();
        jtfLocation = new JTextField();
        jbtnBrowse = new JButton();
        jpnlButtons = new JPanel();
        jbtnGo = new JButton();
        jbtnCancel = new JButton();
        
        jcbLocation.setEditable(true);
        jcbLocation.setMaximumRowCount(7);
        jcbLocation.setToolTipText("Valid protocols http, ftp and file");
        
        // Label, text field and Browse share row 0 at default relative columns; the button panel
        // goes into row 1, starting under the text field.
        getContentPane().setLayout(new GridBagLayout());
        
        setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
        setTitle("Select file to open");
        setName("OpenDIalog");
        jlblLocation.setText("Location:");
        
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(4, 2, 0, 0);
        getContentPane().add(jlblLocation, gridBagConstraints1);
        
        jtfLocation.setToolTipText("Valid protocols http, ftp and file");
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        // The text field takes all extra width when the dialog is resized, so the label and Browse
        // keep their preferred sizes.
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new Insets(5, 4, 1, 8);
        getContentPane().add(jtfLocation, gridBagConstraints2);
        
        jbtnBrowse.setText("Browse");
        jbtnBrowse.setToolTipText("Use a file dialog box to locate the file");
        jbtnBrowse.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jbtnActionPerformed(evt);
            }
        });
        
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.insets = new Insets(4, 0, 0, 4);
        getContentPane().add(jbtnBrowse, gridBagConstraints3);
        
        jpnlButtons.setLayout(new GridLayout(1, 0));
        jpnlButtons.setMinimumSize(new Dimension(150, 29));
        jpnlButtons.setOpaque(false);
        jbtnGo.setText("Go");
        jbtnGo.setToolTipText("Open the selected file");
        jbtnGo.setMaximumSize(new Dimension(67, 25));
        jbtnGo.setMinimumSize(new Dimension(67, 25));
        jbtnGo.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jbtnActionPerformed(evt);
            }
        });
        
        jpnlButtons.add(jbtnGo);
        
        jbtnCancel.setText("Cancel");
        jbtnCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jbtnActionPerformed(evt);
            }
        });
        
        jpnlButtons.add(jbtnCancel);
        
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 1;
        // Spans the text field and Browse columns and anchors top right, so Go and Cancel sit
        // flush with the right edge under Browse.
        gridBagConstraints5.gridwidth = 2;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints5.insets = new Insets(2, 0, 4, 4);
        getContentPane().add(jpnlButtons, gridBagConstraints5);
        
        java.awt.Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a fixed 468 by 88 window; on a 1920 by 1080 screen, x = (1920 - 468) / 2 = 726
        // and y = (1080 - 88) / 2 = 496.
        setBounds((screenSize.width - 468) / 2, (screenSize.height - 88) / 2, 468, 88);
    }//GEN-END:initComponents
    
    final void jbtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbtnActionPerformed
        // Browse keeps the dialog open; Go and Cancel record a result and hide it, which lets a
        // blocked getInput return.
        if (evt.getSource().equals(jbtnBrowse)) {
            // The chooser starts in the user's home directory; if it is cancelled, the text field
            // keeps its previous contents.
            JFileChooser open = new JFileChooser(System.getProperty("user.home"));
            int choice = open.showOpenDialog(this);
            if (JFileChooser.APPROVE_OPTION == choice) {
                jtfLocation.setText(open.getSelectedFile().getAbsolutePath());
            }
            // Go is enabled only when the chooser's approved selection is a regular file. Picking a
            // directory disables Go until Browse selects a file again.
            if (JFileChooser.APPROVE_OPTION == choice && jtfLocation.getText() != null
                    && open.getSelectedFile() != null) {
                jbtnGo.setEnabled(open.getSelectedFile().isFile());
            }
        } else if (evt.getSource().equals(jbtnGo)) {
            returnVal = OK_OPTION;
            hide();
        } else if (evt.getSource().equals(jbtnCancel)) {
            returnVal = CANCEL_OPTION;
            hide();
        }
    }//GEN-LAST:event_jbtnActionPerformed

    /**
     * Get the input
     * @param loc    Preset location
     * @return Whether OK or cancel was clicked
     */
    public int getInput(String loc) {
        // A null preset keeps whatever text the field already holds, for example from an earlier
        // call.
        if (loc != null) {
            jtfLocation.setText(loc);
        }
        // On a modal dialog show() blocks until a button hides it. Closing the window sets
        // nothing, so cancel is returned.
        returnVal = CANCEL_OPTION;
        show();
        return returnVal;
    }

    /**
     * To get the location/file path
     * @return Location
     */
    public String getFileLocation() {
        // Returns the raw text, which may be empty; this class does not check that it names an
        // existing file or a listed protocol.
        return this.jtfLocation.getText();
    }
}
