/*
 * Single-row panel for picking an upgrade file, without the stop, backup or license options of the
 * other upgrade panels. Add and delete go through a FileChooserHelper that updates the stored
 * entries and rebuilds the combo, and refreshLists loads the list. collectOption puts the selected
 * path under "upgrade" and returns UPGRADE in every case, whether or not a path was put.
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

//
// This panel allows selecting upgrade file when upgrading the TAS inventory
//
public class UpgradeOnlyPanel extends JPanel implements ActionListener
{
	/**
	 * Directory the next browse opens in; replaced by the chooser's return value on each add
	 * click.
	 */
	private File upgradeDir = new File("");

	private Component glue = Box.createGlue();
	private JPanel upgradePanel = new JPanel();
	private JLabel upgradeLabel = new JLabel("    Upgrade File   ");
	private JComboBox<String> upgradeList = new JComboBox<>();
	private JButton addUpgradeButton = new JButton(Icons.addIcon);
	private JButton deleteUpgradeButton = new JButton(Icons.removeIcon);
	private Component upgradeStrut = Box.createHorizontalStrut(20);

	private FileChooserHelper fileHelper = new FileChooserHelper();

	// Constructor
	public UpgradeOnlyPanel()
	{
		// Preferred height is lower than in the three-row panels since only one row is shown; the
		// glue below absorbs extra height.
		setPreferredSize(new Dimension(628, 31));
		final BoxLayout boxLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
		setLayout(boxLayout);
		add(upgradePanel);
		add(glue);
		upgradePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		upgradePanel.setPreferredSize(new Dimension(210, 22));
		// Maximum height 22 stops BoxLayout from stretching the row vertically, while width 32767
		// lets it widen.
		upgradePanel.setMaximumSize(new Dimension(32767, 22));
		upgradePanel.setLayout(new BoxLayout(upgradePanel, BoxLayout.X_AXIS));
		upgradePanel.add(upgradeLabel);
		upgradeList.setToolTipText("<html><b>Select upgrade from the list</b></html>");
		upgradePanel.add(upgradeList);
		addUpgradeButton.setToolTipText("<html><b>Add an upgrade to the list</b></html>");
		upgradePanel.add(addUpgradeButton);
		deleteUpgradeButton.setToolTipText("<html><b>Delete selected upgrade from the list</b></html>");
		upgradePanel.add(deleteUpgradeButton);
		upgradePanel.add(upgradeStrut);
		addUpgradeButton.addActionListener(this);
		deleteUpgradeButton.addActionListener(this);
		upgradeLabel.setPreferredSize(new Dimension(150, 20));
		UiDefaults.apply(this);
	}

	/* -------------------------- Public Methods ------------------------------------ */

	public final void refreshLists()
	{
		// Reloads from the store; with no file to select, the first entry becomes selected.
		fileHelper.refreshItems(ActionType.FileKind.UPGRADE, upgradeList);
	}

	// puts the selected upgrade into params and returns UPGRADE, or null if none is selected
	final ActionType.FileKind collectOption(Map<String, String> params)
	{
		// With no selection getItemAt(-1) returns null: no file is put, and the caller's file check
		// reports it.
		final String upgrade = upgradeList.getItemAt(upgradeList.getSelectedIndex());
		if (null != upgrade && upgrade.length() > 0)
		{
			params.put("upgrade", upgrade);
		}
		// Returned even when no path was put, so the caller always gets a kind to check against
		// params.
		return ActionType.FileKind.UPGRADE;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		if (e.getSource() == addUpgradeButton)
		{
			// On cancel the helper returns the same directory, so the field keeps its value.
			upgradeDir = fileHelper.chooseUpgradeFile(upgradeDir, upgradeList);
		}
		else if (e.getSource() == deleteUpgradeButton)
		{
			fileHelper.removeSelectedItem(ActionType.FileKind.UPGRADE, upgradeList);
		}
	}
}
