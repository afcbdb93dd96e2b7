/*
 * Offers a combo box of script files with add and delete buttons, while FileChooserHelper does the
 * file work and the loading of the list. putSelectedScript copies the chosen script name into an
 * action's parameter map under the key script.
 */
package com.jalririx.ls.tot;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import com.minobex.sp.util.Icons;
import com.minobex.sp.util.UiDefaults;
import com.minobex.sp.util.ValidationMessages;

public class ScriptPanel extends JPanel implements ActionListener
{
    private JComboBox<String> scriptList;
    private JLabel label;
    private JButton deleteButton;
    private JButton addButton;
    private JPanel row;
    private FileChooserHelper scriptActions;
    /**
     * Carried between add clicks: each chooser call starts from it, and its return value replaces
     * it.
     */
    private File lastDir = new File("");

    public ScriptPanel()
    {
        ActionType defaults = ActionType.instance;
        scriptList = new JComboBox<>();
        label = new JLabel("  Script   ");
        deleteButton = new JButton(Icons.removeIcon);
        addButton = new JButton(Icons.addIcon);
        final JPanel row = this.row= new JPanel();
        Component glue = Box.createGlue();
        Component strut = Box.createHorizontalStrut(20);
        scriptActions = new FileChooserHelper();
        ScriptPanel xx = this;
        setPreferredSize(new Dimension(628, 81));
        // The panel stacks the fixed-height row above a glue that takes the remaining height; the
        // row's maximum width of 32767 and height of 22 let it stretch sideways but not grow
        // taller.
        xx.setLayout(new BoxLayout(xx, BoxLayout.Y_AXIS));
        xx.add(row);
        xx.add(glue);
        row.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        row.setMaximumSize(new Dimension(32767, 22));
        row.setPreferredSize(new Dimension(210, 22));
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(xx.label);
        row.add(xx.scriptList);
        xx.scriptList.setToolTipText(ValidationMessages.format("Select script from <WORKINGDIR>/script folder"));
        row.add(xx.addButton);
        xx.addButton.setToolTipText(ValidationMessages.format("Add a script to the <WORKINGDIR>/script folder,<br>browse your directories to select and copy the file"));
        row.add(xx.deleteButton);
        xx.deleteButton.setToolTipText(ValidationMessages.format("Delete selected script from the <WORKINGDIR>/script folder"));
        row.add(strut);
        UiDefaults.applyDefaults(xx);
        UiDefaults.styleButtons(new JButton[]{xx.deleteButton, xx.addButton});
        xx.addButton.addActionListener(xx);
        xx.deleteButton.addActionListener(xx);
    }

    /**
     * Reloads the combo items for script files through the helper.
     */
    public final void refresh()
    {
        scriptActions.refreshItems(ActionType.FileKind.SCRIPT, scriptList);
    }
    /**
     * The script key is added only when a non-empty name is selected, so a null or empty selection
     * leaves params unchanged; the SCRIPT kind is returned in every case.
     */
    final ActionType.FileKind putSelectedScript(Map<String, String> params)
    {
        final ActionType.FileKind scriptType = ActionType.FileKind.SCRIPT;
        final String script = scriptList.getItemAt(scriptList.getSelectedIndex());
        if (script != null && script.length() > 0)
        {
            params.put("script", script);
        }
        return scriptType;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == addButton)
        {
            lastDir = scriptActions.chooseScriptFile(lastDir, scriptList);
        }
        else if (e.getSource() == deleteButton)
        {
            // Deletion goes through the helper with the SCRIPT kind and acts on the combo box's
            // current item.
            scriptActions.removeSelectedItem(ActionType.FileKind.SCRIPT, scriptList);
        }
    }
}
