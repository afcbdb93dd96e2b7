/*
 * Modal font picker. The constructor lists the installed font families that measure as
 * fixed-width, fills the size list and wires listeners that keep the sample area in step with the
 * selection. showDialog stores the default font, selects the given font in the controls and blocks
 * in setVisible until OK or Cancel hides the dialog. The button listeners write the
 * package-private result field, which showDialog then returns. getFont yields the chosen font only
 * for RESULT_OK and null otherwise, while Restore to Default resets the controls but leaves the
 * dialog open.
 */
package com.garlafen.ssh2term;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * Modal dialog for choosing a monospaced terminal font.
 */
public final class FontChooser extends JDialog {

    /**
     * Shows the dialog with the given font selected; the default font is used
     * by "Restore to Default".
     *
     * @return one of the RESULT_ codes
     */
    public int showDialog(Font f, Font def) {
        // This must be stored before showing, because RestoreDefaultListener reads sampleFont
        // while the modal dialog is open.
        sampleFont = def;
        setFont(f);
        // The call blocks here because the dialog is modal; OkListener or CancelListener sets
        // result and hides the dialog, which returns control to this method.
        setVisible(true);
        return result;
    }

    /**
     * getSelectedFont trims the size before parsing it.
     */
    private String[] fontSizes = { "8", "9", "10", "11", "12", "13", "14", "15",
            "16", "17", "18", "19", "20", "21", "22", "23", "24" };
    private JList familyList;
    private JList sizeList;
    private JLabel familyLabel;
    private JLabel sizeLabel;
    private JLabel styleLabel;
    private JLabel sampleLabel;
    private JCheckBox boldBox;
    private JCheckBox italicBox;

    JTextArea sampleArea;

    Font sampleFont;
    /**
     * The button listeners write this field, and showDialog and getFont read it. The constructor
     * starts it at RESULT_CANCEL; closing the window without a button leaves it as it was.
     */
    int result;
    public static int RESULT_OK = 0;
    public static int RESULT_CANCEL = 1;
    public static int RESULT_RESTORE = 2;

    public FontChooser(Frame parent) {
        super(parent, true);

        result = RESULT_CANCEL;

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new OkListener(this));

        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new CancelListener(this));

        JButton restoreButton = new JButton("Restore to Default");
        restoreButton.addActionListener(new RestoreDefaultListener(this));

        GraphicsEnvironment gEnv = GraphicsEnvironment
                .getLocalGraphicsEnvironment();
        String[] availableFonts = gEnv.getAvailableFontFamilyNames();
        Vector monospaceFonts = new Vector();
        // A family is kept only if 'W' and 'i' have the same advance width at 12 point plain; in a
        // proportional font 'W' is wider, so the test fails and the family is left out.
        for (int i = 0; i < availableFonts.length; i++) {
            Font f = new Font(availableFonts[i], Font.PLAIN, 12);
            FontMetrics m = getFontMetrics(f);
            boolean isProportionate = m.charWidth('W') != m.charWidth('i');
            if (!isProportionate) {
                monospaceFonts.addElement(availableFonts[i]);
            }
        }
        familyList = new JList(monospaceFonts);
        familyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sizeList = new JList(fontSizes);
        sizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        familyLabel = new JLabel();
        familyLabel.setText("Font:");
        sizeLabel = new JLabel();
        sizeLabel.setText("Size:");
        styleLabel = new JLabel();
        styleLabel.setText("Style:");
        sampleLabel = new JLabel();
        sampleLabel.setText("Sample:");
        boldBox = new JCheckBox("Bold");
        italicBox = new JCheckBox("Italic");
        sampleArea = new SampleTextArea(this);
        // The second line holds line-drawing and symbol characters, so the preview shows whether
        // the chosen family has glyphs for them.
        sampleArea.setText("AaBbYyZz" + "\n" + "\u2666"
                + "\u2592"
                + "\u2409"
                + "\u240c"
                + "\u240d"
                + "\u240a"
                + "\u00b0"
                + "\u00b1"
                + "\u2424"
                + "\u240b"
                + "\u2518"
                + "\u2510"
                + "\u250c"
                + "\u2514"
                + "\u253c"
                + "\u23ba"
                + "\u23bb"
                + "\u2500"
                + "\u23bc"
                + "\u005f"
                + "\u251c"
                + "\u2524"
                + "\u2534"
                + "\u252c"
                + "\u2502"
                + "\u2264"
                + "\u2265"
                + "\u03c0"
                + "\u2260"
                + "\u00a3"
                + "\u00b7" + " " // Terminal Stuff.
        );

        // This selects the controls to match the sample area's initial font. It runs before the
        // listeners are attached, so this first selection does not fire them.
        setFont(null);
        FontListSelectionListener listener = new FontListSelectionListener(this);
        familyList.addListSelectionListener(listener);
        sizeList.addListSelectionListener(listener);

        FontChangeListener fontChangeListener = new FontChangeListener(this);
        boldBox.addActionListener(fontChangeListener);
        italicBox.addActionListener(fontChangeListener);

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JPanel family = new JPanel(new BorderLayout());
        family.add(familyLabel, BorderLayout.NORTH);
        family.add(new JScrollPane(familyList), BorderLayout.SOUTH);
        JPanel size = new JPanel(new BorderLayout());
        size.add(sizeLabel, BorderLayout.NORTH);
        size.add(new JScrollPane(sizeList), BorderLayout.SOUTH);
        size.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        panel.add(family, BorderLayout.WEST);
        panel.add(size, BorderLayout.EAST);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

        contentPane.add(panel, BorderLayout.CENTER);
        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(styleLabel, BorderLayout.NORTH);
        JPanel boxPanel = new JPanel();
        boxPanel.setLayout(new FlowLayout());
        boxPanel.add(boldBox, BorderLayout.NORTH);
        boxPanel.add(italicBox, BorderLayout.SOUTH);
        panel.add(boxPanel, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel();
        // Three rows and one column stack the OK, Cancel and Restore buttons vertically at equal
        // size.
        buttonPanel.setLayout(new GridLayout(3, 1));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(restoreButton);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 10, 20));
        contentPane.add(panel, BorderLayout.EAST);
        panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(sampleLabel, BorderLayout.NORTH);
        panel.add(new JScrollPane(sampleArea), BorderLayout.SOUTH);
        panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));
        contentPane.add(panel, BorderLayout.SOUTH);
        setTitle("Font Settings");
        setResizable(false);
        pack();
    }

    /**
     * This overrides Component.setFont: instead of changing the dialog's own font, it selects the
     * given font's name, size and style in the lists and checkboxes, and null means the sample
     * area's current font. List selection changes fire FontListSelectionListener, which refreshes
     * the sample.
     */
    public void setFont(Font font) {
        if (font == null) {
            font = sampleArea.getFont();
        }
        // Matching is by string equality, so the name must equal an entry of the family list and
        // the size must appear as its decimal text; for example, size 12 selects "12".
        familyList.setSelectedValue(font.getName(), true);
        familyList.ensureIndexIsVisible(familyList.getSelectedIndex());
        sizeList.setSelectedValue(Integer.toString(font.getSize()), true);
        sizeList.ensureIndexIsVisible(sizeList.getSelectedIndex());
        boldBox.setSelected(font.isBold());
        italicBox.setSelected(font.isItalic());
    }

    /**
     * This overrides Component.getFont to report the dialog's outcome rather than its own font.
     */
    public Font getFont() {
        if (result == RESULT_OK) {
            return getSelectedFont();
        } else {
            return null;
        }
    }

    /**
     * This builds a Font from the current selections; getFont uses it, and so do the listeners for
     * the live preview.
     */
    Font getSelectedFont() {
        String name = (String) familyList.getSelectedValue();
        String size = (String) sizeList.getSelectedValue();
        int sizeInt = Integer.parseInt(size.trim());
        int style = Font.PLAIN;
        if (boldBox.isSelected()) {
            // Font.PLAIN is 0, BOLD is 1 and ITALIC is 2, so adding gives 3 (BOLD|ITALIC) when
            // both boxes are checked.
            style += Font.BOLD;
        }
        if (italicBox.isSelected()) {
            style += Font.ITALIC;
        }
        return new Font(name, style, sizeInt);
    }

}
