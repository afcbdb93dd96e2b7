/*
 * Upgrades a TAS with an upgrade file given by its name only: after connecting it stops the TAS as
 * needed, backs it up when the "backup" key is present, runs the upgrade, installs a license when
 * one is given, then finishes. Any step helper returning false ends run with no report, and the
 * finally block disconnects on every path once connect() has been called.
 */
package com.jalririx.ls.tot;

import com.minobex.sp.util.AppLog;
import java.io.File;

/////////////////////////////////////////////////////////////////////////////

final public class UpgradeTask extends TasUpgrader
{
	UpgradeTask(final ExecutionResult execution, final String serialNo)
	{
		super(execution, serialNo);
	}
	
	@Override
	public final void run()
	{
		if (isCanceled()) return;
		final boolean force = controller.params.containsKey("force");
		final String license = controller.params.get("license");
		final String upgrade0 = controller.params.get("upgrade");
		final boolean backup = controller.params.containsKey("backup");
		// Only the file name of the "upgrade" path is kept, e.g. "/x/y/file.upg" becomes
		// "file.upg"; that name goes to the log, progress text and executeUpgrade.
		String Upgrade = upgrade0;
		if (Upgrade != null && Upgrade.length() > 0)
		{
			final File upgrade = new File(Upgrade);
			Upgrade = upgrade.getName();
		}
		logInfo("Upgrading TAS " + Upgrade + " lic:" + license + "  forceStop:" + force + " on " + controller.request);
		try
		{
			//--------------------------------------------------------
			// Step 0: Log into the TAS
			//--------------------------------------------------------
			controller.setProgress(0,"Upgrading to " + Upgrade + " already on " + controller.request);
			if (null != connect()) return;
			logInfo("Logged in");
			// checkIfRunning runs first and its result is passed into stopTas together with the
			// presence of the "force" key.
			if (false == stopTas(checkIfRunning(5, 5), force, 8, 2, 2, 38))
				return;
			//--------------------------------------------------------
			// Step 3: Backup the TAS as requested 
			//--------------------------------------------------------
			if (false == backupTas(40, backup))
				return;
			//--------------------------------------------------------
			// Step 4: Execute Upgrade
			//--------------------------------------------------------
			if (false == executeUpgrade(55, Upgrade))
				return;
			//--------------------------------------------------------
			// Step 5: Install license, if specified
			//--------------------------------------------------------
			if (license != null && license.length() > 0)
			{
				final File l = new File(license);
				// installLicense receives both the full license path and its file name.
				if (false == installLicense(65, license, l.getName()))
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
			// An exception sets FAILED and returns, so no report is made.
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
