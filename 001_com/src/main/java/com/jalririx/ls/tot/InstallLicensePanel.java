/*
 * Swing panel that collects the options for a license install. It has three stacked rows: stop and
 * force, the license choice with add and delete buttons, and start. addOptions copies the settings
 * into a caller's map, and refreshLicenses reloads the combo from the LICENSE list through
 * FileChooserHelper. The panel listens to its own controls. Clicking Stop enables or disables
 * Force, Add browses for a file and remembers its folder, and Delete removes the selected entry.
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

public class InstallLicensePanel extends JPanel implements ActionListener
{

	/**
	 * The folder last used by the add dialog. It starts as the empty relative path and is replaced
	 * by whatever chooseLicenseFile returns.
	 */
	private File lastDir=new File("");

	private JCheckBox stopCheckBox = new JCheckBox("Stop TAS");
	private JCheckBox forceCheckBox = new JCheckBox("Force");
	private JCheckBox startCheckBox = new JCheckBox("Start TAS");
	private JComboBox<String> licenseCombo = new JComboBox<String>();
	private JLabel licenseLabel = new JLabel("  Install License   ");
	private JButton deleteButton = new JButton(Icons.removeIcon);
	private JButton addButton = new JButton(Icons.addIcon);
	private JPanel licenseRow = new JPanel();
	private Component glue = Box.createGlue();
	private JPanel stopRow = new JPanel();
	private JPanel startRow = new JPanel();
	private Component strut = Box.createHorizontalStrut(20);
	private FileChooserHelper helper = new FileChooserHelper();

	public InstallLicensePanel()
	{
		super();
		final ActionType store = ActionType.instance;
		final InstallLicensePanel instance = this;
		setPreferredSize(new Dimension(628, 81));
		// Axis 1 is BoxLayout.Y_AXIS, so the rows stack vertically.
		setLayout(new BoxLayout(this, 1));
		add(stopRow);
		add(licenseRow);
		add(startRow);
		add(glue);
		stopRow.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		licenseRow.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		startRow.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		stopRow.setPreferredSize(new Dimension(210, 22));
		// A maximum height of 22 with unlimited width stops each row from stretching vertically,
		// so the glue added last takes the spare height.
		stopRow.setMaximumSize(new Dimension(32767, 22));
		stopRow.setLayout(new BoxLayout(stopRow, BoxLayout.X_AXIS));
			stopRow.add(stopCheckBox);
			stopCheckBox.addActionListener(instance);
			stopCheckBox.setToolTipText(ValidationMessages.formatTooltip("Stop the TAS if not already stopped, before installing license"));
			stopRow.add(forceCheckBox);
			forceCheckBox.setToolTipText(ValidationMessages.formatTooltip("Force the TAS to stop, even if running tests"));
		licenseRow.setMaximumSize(new Dimension(32767, 22));
		licenseRow.setPreferredSize(new Dimension(210, 22));
		licenseRow.setLayout(new BoxLayout(licenseRow, BoxLayout.X_AXIS));
			licenseRow.add(licenseLabel);
			licenseRow.add(licenseCombo);
				licenseCombo.setToolTipText(ValidationMessages.formatTooltip("Select license from <WORKINGDIR>/licenses folder"));
			licenseRow.add(addButton);
				addButton.setToolTipText(ValidationMessages.formatTooltip("Add a license to the <WORKINGDIR>/licenses folder,<br>browse your directories to select and copy the file"));
			licenseRow.add(deleteButton);
				deleteButton.setToolTipText(ValidationMessages.formatTooltip("Delete selected license from the <WORKINGDIR>/licenses folder"));
			licenseRow.add(strut);
		startRow.add(startCheckBox);
			startCheckBox.setToolTipText(ValidationMessages.formatTooltip("Start the TAS after installing the license"));
		UiDefaults.applyDefaults(this);
		UiDefaults.applyButtonDefaults(deleteButton,addButton);
		// All three boxes start ticked, which matches Force being enabled. The Stop-to-Force link
		// is applied again only when Stop is clicked.
		stopCheckBox.setSelected(true);
		startCheckBox.setSelected(true);
		forceCheckBox.setSelected(true);
		addButton.addActionListener(instance);
		deleteButton.addActionListener(instance);
		startRow.setPreferredSize(new Dimension(210, 22));
		startRow.setMaximumSize(new Dimension(32767, 22));
		startRow.setLayout(new BoxLayout(startRow, BoxLayout.X_AXIS));
	}

	public final void refreshLicenses()
	{
		helper.refreshItems(ActionType.FileKind.LICENSE,licenseCombo);
	}

	/**
	 * A flag is put, with the same word as key and value, only when its box is ticked. Unticked
	 * flags are not removed, so a reused map keeps old entries. Force counts even while it is
	 * disabled, because only isSelected is checked. For example, Stop and Start ticked, Force
	 * unticked and "lic1" chosen give {stop=stop, start=start, license=lic1} and return LICENSE.
	 * The method returns null when no non-empty license is chosen.
	 */
	final ActionType.FileKind addOptions(final Map<String, String> actionOpts)
	{
		ActionType.FileKind k = null;
		if (stopCheckBox.isSelected()) actionOpts.put("stop", "stop");
		if (forceCheckBox.isSelected()) actionOpts.put("force", "force");
		if (startCheckBox.isSelected()) actionOpts.put("start", "start");
		final String val;
		// getItemAt returns null for index -1, which is the case when nothing is selected.
		if ((val=licenseCombo.getItemAt(licenseCombo.getSelectedIndex())) != null && val.length() > 0)
		{
			actionOpts.put("license", val);
			k=ActionType.FileKind.LICENSE;
		}
		return k;
	}
	@Override
	public void actionPerformed(final ActionEvent ev)
	{
		// Event sources are compared by identity with this panel's own controls.
		if (ev.getSource() == stopCheckBox)
		{
			forceCheckBox.setEnabled(stopCheckBox.isSelected());
		}
		else if (ev.getSource() == addButton)
		{
			lastDir = helper.chooseLicenseFile(lastDir,licenseCombo);
		}
		else if (ev.getSource() == deleteButton)
		{
			helper.removeSelectedItem(ActionType.FileKind.LICENSE,licenseCombo);
		}
	}
}
