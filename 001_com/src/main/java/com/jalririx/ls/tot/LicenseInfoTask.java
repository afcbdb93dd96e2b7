/*
 * Reads the comment lines of the current license files on a remote host over SSH and logs them
 * through the controller. It follows the admin log task's sequence of connect, progress at 0, 55,
 * 85 and 95, log and disconnect in finally. It never sets a warning status and reports an empty
 * result text.
 */
package com.jalririx.ls.tot;

import com.minobex.sp.util.ErrorUtil;

//
// Task to read the current license meta data on a selected TAS
//
public final class LicenseInfoTask extends TasUpgrader
{
	/* -------------------------- Constructor ------------------------------------ */
	LicenseInfoTask(final ExecutionResult controller, final String request)
	{
		super(controller, request);
	}

	/* -------------------------- Task List ------------------------------------ */
	@Override
    public final void run()
	{
		if (isCanceled()) return;
		logInfo("Reading current license meta data on " + controller.request);
		try
		{
			controller.setProgress(0, "Reading current license meta data on "+ controller.request);
			final String error = connect();
			// An error from connect returns early: disconnect still runs, reportResult does not.
			if (null != error) return;
			logInfo("Logged in");
			String alog;
			if(!isCanceled())
			{
				controller.setProgress(55, "Retrieving Current License Info");
				alog=checkEol();
				controller.setProgress(85, "Retrieved");
				controller.setProgress(95, alog);
				controller.log("Current License Info:\n"+alog+"\n");
			}
		}
		catch (final Throwable t)
		{
			logInfo("Exception while checking current license: " + t);
			logInfo("SSH: " + ssh.info());
			logInfo("StackTrace: " + ErrorUtil.stackTrace(t));
			controller.setProgress(95, "Errors occurred");
			controller.setStatus(ExecutionResult.ResultStatus.FAILED);
		}
		finally
		{
			disconnect();
		}
		reportResult("");
	}
	
	private String checkEol()
	{
		String log = "";
		try
		{
			String res;
			// Keeps only lines containing "# " from every file in the .current directory.
			String cmd="cat /usr/sms/data/licenses/.current/* | grep '# '";
			res=runCommand(cmd);
			String ok = ssh.session().exec("echo $?");
			if (-1 != ok.indexOf("0"))
			{
				log += res;
			}
			else
			{
				// Unlike the admin log task, a failed check returns only the marker and drops the
				// command output.
				log += "Indeterminate\n";
			}
		}
		catch(final Exception e)
		{
			log += "Indeterminate\n";
			logInfo("Exception getting version: " + e);
			logInfo("SSH: " + ssh.info());
		}
		return log;
	}
}
