/*
 * Panel for choosing an upgrade file and an optional license, laid out like LicenseUpgradePanel.
 * It has an options row, an upgrade row whose label asks for a file already on the TAS, and a
 * license row enabled by Install License. Add and delete buttons delegate to a FileChooserHelper
 * that changes the stored entries and rebuilds the combo, while the panel keeps only the last
 * browsed directory per list. refreshLists must run before the lists show any entries.
 * collectOptions fills the same params keys but returns its file kinds with license first and
 * upgrade second.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import com.minobex.sp.util.Icons;
import com.minobex.sp.util.UiDefaults;
import com.minobex.sp.util.ValidationMessages;

//
// This panel allows selecting upgrade files/lic files, and related flags when upgrading the TAS inventory
//
public class TasUpgradePanel extends JPanel implements ActionListener
{
	/**
	 * Start directories for the next browse; each add click stores what the chooser returns.
	 */
	private File upgradeDir = new File("");
	private File licenseDir = new File("");

	private JCheckBox forceStopBox = new JCheckBox("Force Stop");
	private JCheckBox backupBox = new JCheckBox("Backup");
	private JComboBox<String> licenseList = new JComboBox<>();
	private JCheckBox installLicenseBox = new JCheckBox("Install License   ");
	private JButton deleteLicenseButton = new JButton(Icons.removeIcon);
	private JButton addLicenseButton = new JButton(Icons.addIcon);
	private JPanel licensePanel = new JPanel();
	private Component glue = Box.createGlue();
	private JPanel optionsPanel = new JPanel();
	private JPanel upgradePanel = new JPanel();
	private Component licenseStrut = Box.createHorizontalStrut(20);
	private JLabel upgradeLabel = new JLabel(" Upgrade File (must be on TAS)");
	private JComboBox<String> upgradeList = new JComboBox<>();
	private JButton addUpgradeButton = new JButton(Icons.addIcon);
	private JButton deleteUpgradeButton = new JButton(Icons.removeIcon);
	private Component upgradeStrut = Box.createHorizontalStrut(20);

	/**
	 * Both lists share this helper; it keeps no list data, so entries live in the store it writes.
	 */
	private FileChooserHelper fileHelper = new FileChooserHelper();

	// Constructor
	public TasUpgradePanel()
	{
		setPreferredSize(new Dimension(628, 81));
		final BoxLayout boxLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
		setLayout(boxLayout);
		add(optionsPanel);
		add(upgradePanel);
		add(licensePanel);
		// Glue at the end absorbs extra height, keeping the rows at the top.
		add(glue);
		optionsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		licensePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		upgradePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		optionsPanel.setPreferredSize(new Dimension(210, 22));
		// The 22-pixel maximum height keeps BoxLayout from growing the row vertically, and width
		// 32767 lets it widen.
		optionsPanel.setMaximumSize(new Dimension(32767, 22));
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.X_AXIS));
		optionsPanel.add(forceStopBox);
		forceStopBox.setToolTipText(ValidationMessages.get("Force the TAS to stop, even if running tests"));
		optionsPanel.add(backupBox);
		backupBox.setToolTipText(ValidationMessages.get("Backup the TAS before upgrading"));
		// Selected by default, so params get "backup" unless the user unticks it.
		backupBox.setSelected(true);
		licensePanel.setMaximumSize(new Dimension(32767, 22));
		licensePanel.setPreferredSize(new Dimension(210, 22));
		licensePanel.setLayout(new BoxLayout(licensePanel, BoxLayout.X_AXIS));
		licensePanel.add(installLicenseBox);
		installLicenseBox.setToolTipText(ValidationMessages.get("Select to install a license after upgrading"));
		licensePanel.add(licenseList);
		licenseList.setToolTipText(ValidationMessages.get("Select license from the list"));
		licensePanel.add(addLicenseButton);
		addLicenseButton.setToolTipText(ValidationMessages.get("Add a license to the list"));
		licensePanel.add(deleteLicenseButton);
		deleteLicenseButton.setToolTipText(ValidationMessages.get("Delete selected license from the list"));
		licensePanel.add(licenseStrut);
		// All buttons and the checkbox report to this panel; actionPerformed separates them by
		// comparing the event source.
		addLicenseButton.addActionListener(this);
		deleteLicenseButton.addActionListener(this);
		installLicenseBox.addActionListener(this);
		upgradePanel.setPreferredSize(new Dimension(210, 22));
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
		// Wider than in LicenseUpgradePanel to fit the longer label.
		upgradeLabel.setPreferredSize(new Dimension(200, 20));
		installLicenseBox.setPreferredSize(new Dimension(150, 20));
		UiDefaults.apply(this);
		UiDefaults.apply(deleteLicenseButton,addLicenseButton,deleteUpgradeButton,addUpgradeButton);
		// Starts the license controls disabled, matching the unchecked box.
		updateLicenseEnabled();
	}

	/* -------------------------- Public Methods ------------------------------------ */

	public final void refreshLists()
	{
		fileHelper.refreshItems(ActionType.FileKind.UPGRADE, upgradeList);
		// Each call reloads from the store; with nothing to select, the first entry is selected.
		fileHelper.refreshItems(ActionType.FileKind.LICENSE, licenseList);
	}

	// fills params from the selections and returns the selected file kinds (license, upgrade)
	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	final ActionType.FileKind[] collectOptions(Map<String, String> params)
	{
		// The slot order is the reverse of LicenseUpgradePanel: slot 0 is LICENSE (only while
		// Install License is checked) and slot 1 is UPGRADE; the caller's file check then reports
		// a kind with no file chosen.
		final ActionType.FileKind[] fkinds = {installLicenseBox.isSelected() ? ActionType.FileKind.LICENSE : null, ActionType.FileKind.UPGRADE};
		if (forceStopBox.isSelected())
		{
			// The value repeats the key; LicenseInstallTask, for one, tests only containsKey.
			params.put("force", "force");
		}

		if (backupBox.isSelected())
			params.put("backup", "backup");

		if (installLicenseBox.isSelected())
		{
			// Looked up only while the box is checked; getItemAt(-1) returns null when nothing is
			// selected, which the check below treats as no license.
			final String license = licenseList.getItemAt(licenseList.getSelectedIndex());
			if (null != license && license.length() > 0)
			{
				params.put("license", license);
				fkinds[0]=ActionType.FileKind.LICENSE;
			}
		}

		// The upgrade entry is collected whether or not a license was, and an empty list puts no
		// "upgrade" key.
		final String upgrade = upgradeList.getItemAt(upgradeList.getSelectedIndex());
		if (null != upgrade && upgrade.length() > 0)
		{
			params.put("upgrade", upgrade);
			fkinds[1]= ActionType.FileKind.UPGRADE;
		}
		return fkinds;
	}

	/* -------------------------- Private (Helper) Methods ------------------------------------ */

	// Turn on/off the license file controls if the "install license" checkbox is selected or not.
	private void updateLicenseEnabled()
	{
		licenseList.setEnabled(true == installLicenseBox.isSelected());
		// Add and delete track the list's enabled state so all three switch together.
		addLicenseButton.setEnabled(licenseList.isEnabled());
		deleteLicenseButton.setEnabled(licenseList.isEnabled());
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		if (e.getSource() == installLicenseBox)
		{
			updateLicenseEnabled();
		}
		else if (e.getSource() == addLicenseButton)
		{
			// A cancelled dialog returns the same directory, leaving the field as it was.
			licenseDir = fileHelper.chooseLicenseFile(licenseDir, licenseList);
		}
		else if (e.getSource() == deleteLicenseButton)
		{
			// Deletes from the store too, so the entry is gone after any later refresh.
			fileHelper.removeSelectedItem(ActionType.FileKind.LICENSE, licenseList);
		}
		else if (e.getSource() == addUpgradeButton)
		{
			upgradeDir = fileHelper.chooseUpgradeFile(upgradeDir, upgradeList);
		}
		else if (e.getSource() == deleteUpgradeButton)
		{
			fileHelper.removeSelectedItem(ActionType.FileKind.UPGRADE, upgradeList);
		}
	}
}
