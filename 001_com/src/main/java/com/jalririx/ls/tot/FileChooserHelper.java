/*
 * Keeps file-path combo boxes in step with a store of saved entries per ActionType.FileKind,
 * reached through ActionType.instance. The choose methods open a JFileChooser limited to one or
 * two extensions. When a file is approved they add its absolute path to the store, rebuild the
 * combo from the store and select the new entry. They return the chosen item's parent directory
 * for the caller to pass back on the next browse. removeSelectedItem drops the selection from both
 * the combo and the store, refreshItems rebuilds without a selection, and each rebuild installs a
 * renderer that shows only file names.
 */
package com.jalririx.ls.tot;

import java.awt.Component;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public final class FileChooserHelper extends JPanel
{
    /**
     * The combo boxes hold only a sorted copy of this store's entries; every add or remove is
     * written here as well.
     */
    private ActionType store = ActionType.instance;
    
	protected final void removeSelectedItem(final ActionType.FileKind kind, final JComboBox<String> fileList)
	{
        final String val = (String) fileList.getSelectedItem();
        // An unselected or empty value makes this a no-op; the combo entry is removed by index,
        // the store entry by value.
        if(null!=val && val.length()>0)
        {
            fileList.removeItemAt(fileList.getSelectedIndex());
            store.removeEntry(kind, val);
        }
	}

	public final void refreshItems(final ActionType.FileKind kind, final JComboBox<String> fileList)
	{
        // With no file to select, the default combo model selects the first re-added item.
        reloadItems(kind, fileList, null);
	}

    private void reloadItems(final ActionType.FileKind kind, final JComboBox<String> fileList, final File selected)
	{
        final List<String> li = store.readLines(kind);
        // Sorting is by full path, not by the shown name: "/a/z.sql" comes before "/b/a.sql", so
        // the list reads z.sql then a.sql. The list from readLines is sorted in place.
        Collections.sort(li);
        fileList.removeAllItems();
        for(final String f : li) fileList.addItem(f);
        installRenderer(fileList, selected);
	}

    final File chooseLicenseFile(File licenseDir, final JComboBox<String> licenseList)
	{
		final JFileChooser jfc = new JFileChooser(licenseDir);
		// Directories can be approved too; that only changes the returned directory, since the
		// isFile check below skips adding them.
		jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		jfc.setApproveButtonText("Select");
		jfc.setAcceptAllFileFilterUsed(false);
		jfc.addChoosableFileFilter(new FileFilter()
		{
			@Override
            public String getDescription()
			{
				return "Landslide License Files (*.sql)";
			}
			
			@Override
            public boolean accept(final File f)
			{
				// Directories pass so the user can navigate; the extension match is
				// case-sensitive.
				if (f.isDirectory() || f.getName().endsWith(".sql")) return true;
				return false;
			}
		});
		jfc.setDialogTitle("Choose License File");
		final int rval = jfc.showOpenDialog(this);
		if (rval == JFileChooser.APPROVE_OPTION)
		{
			licenseDir = jfc.getSelectedFile();
			// Choosing /x/y/a.sql returns /x/y; choosing the directory /x/y returns /x; on cancel
			// the passed-in directory comes back unchanged.
			licenseDir = licenseDir.getParentFile();
			final File sf = jfc.getSelectedFile();
			if (sf.isFile())
			{
                // The entry is stored before the reload so the rebuilt list contains it and can
                // select it by the same absolute path.
                store.addEntry(ActionType.FileKind.LICENSE, sf.getAbsolutePath());
                reloadItems(ActionType.FileKind.LICENSE, licenseList, sf);
			}
		}
		return licenseDir;
	}

    /**
     * Same flow as chooseLicenseFile, for .sh files under the SCRIPT kind.
     */
    final File chooseScriptFile(File scriptDir, final JComboBox<String> pythonList)
    {
        final JFileChooser jfc = new JFileChooser(scriptDir);
        jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        jfc.setApproveButtonText("Select");
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.addChoosableFileFilter(new FileFilter()
        {
            @Override
            public String getDescription()
            {
                return "Bash Script Files (*.sh)";
            }

            @Override
            public boolean accept(final File f)
            {
                if (f.isDirectory() || f.getName().endsWith(".sh")) return true;
                return false;
            }
        });
        jfc.setDialogTitle("Choose Script File");
        final int rval = jfc.showOpenDialog(this);
        if (rval == JFileChooser.APPROVE_OPTION)
        {
            scriptDir = jfc.getSelectedFile();
            scriptDir = scriptDir.getParentFile();
            final File sf = jfc.getSelectedFile();
            if (sf.isFile())
            {
                store.addEntry(ActionType.FileKind.SCRIPT, sf.getAbsolutePath());
                reloadItems(ActionType.FileKind.SCRIPT, pythonList, sf);
            }
        }
        return scriptDir;
    }

    /**
     * Same flow as chooseLicenseFile; the filter accepts both .upg and .jar.
     */
    final File chooseUpgradeFile(File upgradeDir, final JComboBox<String> upgradeList)
	{
		final JFileChooser jfc = new JFileChooser(upgradeDir);
		jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		jfc.setApproveButtonText("Select");
		jfc.setAcceptAllFileFilterUsed(false);
		jfc.addChoosableFileFilter(new FileFilter()
		{
			@Override
            public String getDescription()
			{
				return "Landslide Upgrade Files (*.upg/*.jar)";
			}
			
			@Override
            public boolean accept(final File f)
			{
				if (f.isDirectory() || f.getName().endsWith(".upg") || f.getName().endsWith(".jar")) return true;
				return false;
			}
		});
		jfc.setDialogTitle("Choose Upgrade File");
		final int rval = jfc.showOpenDialog(this);
		if (rval == JFileChooser.APPROVE_OPTION)
		{
			upgradeDir = jfc.getSelectedFile();
			upgradeDir = upgradeDir.getParentFile();
			final File sf = jfc.getSelectedFile();
			if (sf.isFile())
			{
                store.addEntry(ActionType.FileKind.UPGRADE, sf.getAbsolutePath());
                reloadItems(ActionType.FileKind.UPGRADE, upgradeList, sf);
			}
		}
		return upgradeDir;
	}

    // shows only the file name in the list; the full path goes into the combo box tooltip
    private void installRenderer(final JComboBox<String> fileList, final File selected)
    {
        fileList.setRenderer(new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,final boolean isSelected, final boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // A null value, as with an empty list, keeps the default blank cell and leaves the
                // tooltip unchanged.
                if (value == null) return this;
                final File f= new File(value.toString());
                setText(f.getName());
                fileList.setToolTipText("<html><b>File path is: "+f.getAbsolutePath()+" </b></html>");
                return this;
            }
        });

        // Matches because stored entries were added as absolute paths.
        if(null!=selected) fileList.setSelectedItem(selected.getAbsolutePath());
    }
}
