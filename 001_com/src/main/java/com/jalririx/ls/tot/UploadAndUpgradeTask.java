/*
 * Uploads an upgrade file to the TAS, then runs the plain upgrade sequence: stop if running,
 * optional backup, upgrade, optional license install and finish. The upload gets the full
 * "upgrade" path while executeUpgrade later gets only its file name. A step returning false ends
 * run with no report, and the finally block disconnects once connect() has been called.
 */
package com.jalririx.ls.tot;

import com.minobex.sp.util.AppLog;
import java.io.File;

/////////////////////////////////////////////////////////////////////////////

final public class UploadAndUpgradeTask extends TasUpgrader
{
	UploadAndUpgradeTask(final ExecutionResult execution, final String serialNo)
	{
		super(execution, serialNo);
	}
	
	@Override
	public final void run()
	{
		if (isCanceled()) return;
		// force and backup depend only on whether their keys are present; their values are
		// ignored.
		final boolean force = controller.params.containsKey("force");
		final String license = controller.params.get("license");
		final String upgrade0 = controller.params.get("upgrade");
		final boolean backup = controller.params.containsKey("backup");
		logInfo("Upgrading TAS " + upgrade0 + " lic:" + license + "  forceStop:" + force + " on " + controller.request);
		try
		{
			//--------------------------------------------------------
			// Step 0: Log into the TAS
			//--------------------------------------------------------
			controller.setProgress(0,"Uploading and upgrading to " + upgrade0 + " on " + controller.request);
			if (null != connect()) return;
			logInfo("Logged in");
			//--------------------------------------------------------
			// Step 1: Upload Upgrade
			//--------------------------------------------------------
			if (false==uploadUpgrade(upgrade0, 5, 2, 3)) return;
			//--------------------------------------------------------
			// Step 2: Check if already running. If so, stop if requested
			//--------------------------------------------------------
			if (false == stopTas(checkIfRunning(50, 3), force, 55, 2, 2, 65))
				return;
			//--------------------------------------------------------
			// Step 3: Backup the TAS as requested 
			//--------------------------------------------------------
			if (false == backupTas(70, backup))
				return;
			//--------------------------------------------------------
			// Step 4: Execute Upgrade
			//--------------------------------------------------------
			String Upgrade = upgrade0;
			// The name is derived only after the upload, e.g. "/a/b/u.upg" becomes "u.upg"; a null
			// or empty "upgrade" is passed on unchanged.
			if (Upgrade != null && Upgrade.length() > 0)
			{
				final File upgrade = new File(Upgrade);
				Upgrade = upgrade.getName();
			}
			if (false == executeUpgrade(75, Upgrade))
				return;
			//--------------------------------------------------------
			// Step 5: Install license, if specified
			//--------------------------------------------------------
			if (license != null && license.length() > 0)
			{
				final File l = new File(license);
				// The license goes in as both full path and file name.
				if (false == installLicense(80, license, l.getName()))
					return;
			}
			//--------------------------------------------------------
			// Step 6: Finish the upgrade
			//--------------------------------------------------------
			if (false == finishUpgrade())
				return;
		}
		catch (final Throwable e)
		{
			logInfo("Exception while upgrading TAS: " + e);
			logInfo("SSH: " + ssh.getStatus());
			logInfo("StackTrace: " + AppLog.getStackTrace(e));
			controller.setProgress(95, "Errors occurred");
			controller.setStatus(ExecutionResult.ResultStatus.FAILED);
			// Returning after an exception skips the final report; only the FAILED status and the
			// progress text remain.
			return;
		}
		finally
		{
			disconnect();
		}
		// Reached only when every step, including finishUpgrade, succeeded; the report keeps its result.
		reportResult("TAS Upgraded");
	}	

}
