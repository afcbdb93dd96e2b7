/*
 * Fetches a log file from a remote host over SSH and hands it to the controller. run connects
 * through the inherited connect, reads the file with checkEol, reports progress at 0, 55, 85 and
 * 95, and logs the text. A result starting with "Indeterminate" sets OK_WITH_WARNINGS, and any
 * Throwable sets FAILED. disconnect always runs in finally, and reportResult follows unless run
 * returned early.
 */
package com.jalririx.ls.tot;

import com.minobex.sp.util.ErrorUtil;

//
// Task to retrieve the admin.log from a selected TAS
//
public final class AdminLogTask extends TasUpgrader
{
	/* -------------------------- Constructor ------------------------------------ */
	AdminLogTask(final ExecutionResult controller, final String request)
	{
		super(controller, request);
	}

	/* -------------------------- Task List ------------------------------------ */
	@Override
    public final void run()
	{
		if (isCanceled()) return;
		logInfo("Retrieving admin.log on " + controller.request);
		try
		{
			controller.setProgress(0, "Retrieving Admin Log from "+ controller.request);
			final String error = connect();
			// Returning here still runs the finally disconnect but skips reportResult.
			if (null != error) return;
			logInfo("Logged in");
			String alog;
			if(!isCanceled())
			{
				controller.setProgress(55, "Retrieving Admin Log");
				alog=checkEol();
				controller.setProgress(85, "Retrieved");
				controller.setProgress(95, alog);
				controller.log("admin.log\n"+alog+"\n");
				if(alog.startsWith("Indeterminate"))
				{
					controller.setStatus(ExecutionResult.ResultStatus.OK_WITH_WARNINGS);
				}
			}
		}
		catch (final Throwable t)
		{
			logInfo("Exception while checking status: " + t);
			logInfo("SSH: " + ssh.info());
			logInfo("StackTrace: " + ErrorUtil.stackTrace(t));
			controller.setProgress(95, "Errors occurred");
			controller.setStatus(ExecutionResult.ResultStatus.FAILED);
		}
		finally
		{
			disconnect();
		}
		reportResult("Retrieved");
	}
	
	private String checkEol()
	{
		String log = "";
		try
		{
			String res;
			String cmd="cat /usr/sms/data/admin.log";
			res=runCommand(cmd);
			// Success is judged by a second command; any output containing the character 0 counts
			// as success.
			String ok = ssh.session().exec("echo $?");
			if (-1 != ok.indexOf("0"))
			{
				log += res;
			}
			else
			{
				log += "Indeterminate\n"+res;
			}
		}
		catch(final Exception e)
		{
			// On an exception only the marker is returned, so run still sees the "Indeterminate"
			// prefix and sets the warning status.
			log += "Indeterminate\n";
			logInfo("Exception getting version: " + e);
			logInfo("SSH: " + ssh.info());
		}
		return log;
	}
}
