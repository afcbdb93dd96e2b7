/*
 * Installs a license file on a remote host over SSH, driven by controller.params. After connecting
 * it checks whether the host is running and calls stopTas. It then installs the license when one
 * is named and calls finishUpgrade when start is set. A false result from any step ends run early.
 * disconnect always runs, and reportResult("Done") is reached only after every step succeeded.
 */
package com.jalririx.ls.tot;

import java.io.File;

import com.minobex.sp.util.ErrorUtil;

//
// Task to install a new license file on a selected TAS 
//
public final class LicenseInstallTask extends TasUpgrader 
{
	/* -------------------------- Constructor ------------------------------------ */
	LicenseInstallTask(final ExecutionResult controller, final String request) 
	{
		super(controller, request);
	}
	
	/* -------------------------- Task List ------------------------------------ */
	@Override
    public final void run() 
	{
		if (isCanceled()) return;
		// Options are taken from key presence alone; any value, even an empty one, turns them on.
		final boolean willStop = controller.params.containsKey("stop");
		final boolean willForce = controller.params.containsKey("force");
		final boolean willStart = controller.params.containsKey("start");
		final String licFile=controller.params.get("license");
		logInfo("Installing License "+licFile+"  opts:"+willStop+","+willForce+","+willStart+" on " + controller.request);
		try
		{
			controller.setProgress(0, "Installing license "+licFile+" to " + controller.request);
			final String error = connect();
			if (null != error) return;
			logInfo("Logged in");
			
			final boolean jobCount = checkIfRunning(10, 5);
			// stopTas gets true as its first argument only when the running check returned true
			// and the stop option is set.
			if(false==stopTas(jobCount && willStop, willForce, 15, 3, 3, 65))
				return;
			
			// A null or empty license skips the install, leaving just the stop and start steps.
			if(null!=licFile && licFile.length()>0)
			{
				final File pl = new File(licFile);
				final String pf = pl.getName();
				if( false==installLicense(70, licFile, pf))
					return;
			}
			
			if(willStart && false==finishUpgrade())
				return;			
		} 
		catch (final Throwable th) 
		{
			logInfo("Exception while installing license: " + th);
			logInfo("SSH: " + ssh.info());
			logInfo("StackTrace: " + ErrorUtil.stackTrace(th));
			controller.setProgress(95, "Errors occurred");
			controller.setStatus(ExecutionResult.ResultStatus.FAILED);
			// This return skips reportResult after a failure, while finally still disconnects.
			return;
		}
		finally
		{
			disconnect();
		}
		// done now report result
		reportResult("Done");
	}
}
