/*
 * Uploads the file named by the "upgrade" request parameter to the TAS and reports success, with
 * no stop, upgrade or license step.
 */
package com.jalririx.ls.tot;

import com.minobex.sp.util.AppLog;

/////////////////////////////////////////////////////////////////////////////

final public class UploadUpgradeTask extends TasUpgrader
{	
	UploadUpgradeTask(final ExecutionResult execution, final String serialNo)
	{
		super(execution, serialNo);
	}
	
	@Override
	public final void run()
	{
		if (isCanceled()) return;
		final String upgrade0 = controller.params.get("upgrade");
		logInfo("Uploading TAS Upgrade " + upgrade0 + " to " + controller.request);
		try 
		{
			//--------------------------------------------------------
			// Step 0: Log into the TAS
			//--------------------------------------------------------
			controller.setProgress(0,"Uploading " + upgrade0 + " to " + controller.request);
			if (null != connect()) return;
			logInfo("Logged in");
			//--------------------------------------------------------
			// Step 1: Upload Upgrade
			//--------------------------------------------------------
			if (false==uploadUpgrade(upgrade0, 25, 20, 45)) return;
			reportResult("TAS Upgrade file Uploaded");
		}
		catch (final Throwable e)
		{
			logInfo("Exception while uploading upgrade file to TAS: " + e);
			logInfo("SSH: " + ssh.getStatus());
			logInfo("StackTrace: " + AppLog.getStackTrace(e));
			controller.setProgress(95, "Errors occurred");
			// Any exception here, including one thrown by reportResult, marks the task FAILED
			// without a report.
			controller.setStatus(ExecutionResult.ResultStatus.FAILED);
			return;
		}
		finally
		{
			disconnect();
		}
	}

}
