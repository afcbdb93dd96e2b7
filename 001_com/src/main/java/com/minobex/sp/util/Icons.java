/*
 * Loads a long list of images from the root of the classpath when the class is first used, and
 * exposes nine of them as constants. Every load goes through the Class of a LongField instance.
 * The other images are read into a local that each next load replaces. Any missing resource makes
 * the static block throw, so the class then fails to initialize and none of the constants can be
 * used.
 */
package com.minobex.sp.util;

import javax.swing.ImageIcon;

public final class Icons
{
    /**
     * Each of these final fields must be assigned exactly once in the static block below. Moving
     * an assignment into a try block or adding a second one will not compile.
     */
    public static final ImageIcon logsIcon;
    public static final ImageIcon runIcon;
    public static final ImageIcon abortIcon;
    public static final ImageIcon addIcon;
    public static final ImageIcon removeIcon;
    public static final ImageIcon upArrowIcon;
    public static final ImageIcon downArrowIcon;
    public static final ImageIcon saveIcon;
    public static final ImageIcon recycleIcon;
     
    /**
     * The JVM runs this block once, under its class-initialization lock, when any field is first
     * accessed. Each ImageIcon constructor waits until its image has loaded, so every file in the
     * list is read before that first access returns.
     */
    static
    {	
        // The instance is used only for its Class, whose getResource resolves every path below.
        // Creating it also builds a LongField with its formatter. The leading slash on each path
        // makes it absolute from the classpath root, not relative to LongField's package.
        LongField lf = new LongField();
        Exception ex = null;
        // Probes the first resource, and a failure here is only printed. The same resource is
        // loaded again without a guard a few lines below, so a missing file still ends
        // initialization there.
        try
        {
            new ImageIcon(lf.getClass().getResource("/16x16__Add_Icon.png"));
        }
        catch (Exception x)
        {
            ex = x;
            ex.printStackTrace();
        }
    	
        // getResource returns null for a missing file, and the ImageIcon URL constructor then
        // throws NullPointerException. The JVM reports this as ExceptionInInitializerError, and
        // later uses of the class get NoClassDefFoundError.
        addIcon = new ImageIcon(lf.getClass().getResource("/16x16__Add_Icon.png"));
    	// An icon held in obj is replaced by the next assignment, but each call still reads its
    	// file. Every path in this list must therefore exist, just like the ones behind the public
    	// constants.
    	Object obj = new ImageIcon(lf.getClass().getResource("/16x16__Delete_Icon.png"));
    	removeIcon = new ImageIcon(lf.getClass().getResource("/16x16__Remove_Icon.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16x16__Copy_Icon.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16x16__Cut_Icon.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16x16__Paste_Icon.png"));
    	// The constants are assigned between the other loads. Their place only decides which
    	// missing file stops initialization first.
    	upArrowIcon = new ImageIcon(lf.getClass().getResource("/16x16__UpArrow_Icon.png"));
    	downArrowIcon = new ImageIcon(lf.getClass().getResource("/16x16__DownArrow_Icon.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16x16__LeftArrow_Icon.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16x16__RightArrow_Icon.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16x16__LeftEndArrow_Icon.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16x16__RightEndArrow_Icon.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16x16__SaveAs_Icon.png"));
    	saveIcon = new ImageIcon(lf.getClass().getResource("/16x16__Save_Icon.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16x16__Open_Icon.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16x16__New_Icon.png"));
    	// GIF, JPEG and PNG files all load through the same constructor, since ImageIcon reads any
    	// format the AWT toolkit supports.
    	obj = new ImageIcon(lf.getClass().getResource("/modify.gif"));
    	obj = new ImageIcon(lf.getClass().getResource("/help_16x16.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/quicklistadd.gif"));
    	obj = new ImageIcon(lf.getClass().getResource("/quicklist.gif"));
    	obj = new ImageIcon(lf.getClass().getResource("/copy_image_to_clipboard.gif"));
    	obj = new ImageIcon(lf.getClass().getResource("/save_image_to_file.gif"));
    	obj = new ImageIcon(lf.getClass().getResource("/add_delta.gif"));
    	obj = new ImageIcon(lf.getClass().getResource("/remove_delta.gif"));
    	obj = new ImageIcon(lf.getClass().getResource("/grid_button.gif"));
    	obj = new ImageIcon(lf.getClass().getResource("/zerovis.gif"));
    	obj = new ImageIcon(lf.getClass().getResource("/chart_zoom_16.gif"));
    	obj = new ImageIcon(lf.getClass().getResource("/graph_bar.gif"));
    	obj = new ImageIcon(lf.getClass().getResource("/chart_16.gif"));
    	
    	// This group uses plain file names and resolves from the same classpath root as the rest.
    	obj = new ImageIcon(lf.getClass().getResource("/add.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/delete.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/copy.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/cut.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/paste.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/moveup.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/movedown.png"));
    	
    	// This resource is loaded again further down, next to runIcon, and each call builds a
    	// separate ImageIcon.
    	obj = new ImageIcon(lf.getClass().getResource("/16x16__Stop_Icon.png"));
    	
    	obj = new ImageIcon(lf.getClass().getResource("/16_AutoIncrementWiz.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16_Configure.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16_CustomLibs.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16_Customizer.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16_Debug.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16_Dock.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16_Export.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16_Import.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16_Pause.png"));
    	
    	// Assigns a public constant in the middle of the list. All nine must be set by the end of
    	// the block, which the compiler checks for static final fields.
    	recycleIcon = new ImageIcon(lf.getClass().getResource("/16_Recycle.png"));
    	
    	obj = new ImageIcon(lf.getClass().getResource("/16_Redo.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16_Settings.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16_Subfolders.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16_Terminal.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16_Undo.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16_Undock.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_Upgrade.png"));
    	
    	// The last three constants are assigned here, interleaved with other loads.
    	logsIcon = new ImageIcon(lf.getClass().getResource("/logsicon_16x16.png"));
    	runIcon = new ImageIcon(lf.getClass().getResource("/16x16__Run_Icon.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/16x16__Stop_Icon.png"));
    	abortIcon = new ImageIcon(lf.getClass().getResource("/16x16__Abort_Icon.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/searchlogs_16x16.png"));
    	obj = new ImageIcon(lf.getClass().getResource("/TestedWithJalririx1.jpg"));
    	obj = new ImageIcon(lf.getClass().getResource("/resultsicon_16x16.png"));

        // Each of these loads also blocks until its image has arrived, so every added line adds to
        // the time the first use of Icons takes.
        obj = new ImageIcon(lf.getClass().getResource("/16_MetaData.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_MetaDataEdit.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_MetaDataAdd.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_SystemMsg.png"));

        obj = new ImageIcon(lf.getClass().getResource("/16_Favorites.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_FavConfig.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_FavAdd.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_FavRemove.png"));

        obj = new ImageIcon(lf.getClass().getResource("/16_PlusOne.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_PlusTen.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_MinusOne.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_MinusTen.png"));

        obj = new ImageIcon(lf.getClass().getResource("/16_EditColumns.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_ColumnFill.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_OptimizeColumns.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16x16__ColumnEditor_Icon.png"));
    	
        obj = new ImageIcon(lf.getClass().getResource("/16_Tdfs.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_Xref.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_TclHelp.png"));

        obj = new ImageIcon(lf.getClass().getResource("/16x16__Num_Icon.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16x16__Lock_Icon.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16x16__Unlock_Icon.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16x16_Pause.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16x16_Resume.png"));
        obj = new ImageIcon(lf.getClass().getResource("/ue_16x16.png"));

        obj = new ImageIcon(lf.getClass().getResource("/ue_24x24.png"));
        obj = new ImageIcon(lf.getClass().getResource("/sseicon.gif"));
        obj = new ImageIcon(lf.getClass().getResource("/logout_16x16.png"));
        obj = new ImageIcon(lf.getClass().getResource("/run_16x16.png"));
        obj = new ImageIcon(lf.getClass().getResource("/opensession_16x16.png"));
        obj = new ImageIcon(lf.getClass().getResource("/newsession_16x16.png"));
        obj = new ImageIcon(lf.getClass().getResource("/str-new-16.png"));
        obj = new ImageIcon(lf.getClass().getResource("/str-open-16.png"));
        obj = new ImageIcon(lf.getClass().getResource("/str-16.png"));

        obj = new ImageIcon(lf.getClass().getResource("/du-nodal-new-16.png"));
        obj = new ImageIcon(lf.getClass().getResource("/du-nodal-open-16.png"));
        obj = new ImageIcon(lf.getClass().getResource("/du-nodal-16.png"));

        obj = new ImageIcon(lf.getClass().getResource("/16_QrCode.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_Reboot.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_Location.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_Wifi.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_WifiOff.png"));

        obj = new ImageIcon(lf.getClass().getResource("/16_UserRemove.png"));
        obj = new ImageIcon(lf.getClass().getResource("/16_Database.png"));

        // Nothing after the constants is kept. Reaching the end of this block marks the class as
        // initialized.
        obj = new ImageIcon(lf.getClass().getResource("/simnovator_16x16.png"));
        obj = new ImageIcon(lf.getClass().getResource("/simnovator_dark_16x16.png"));

    }

}
