/*
 * Runs the script named by the "script" request parameter on the TAS over the connection opened by
 * connect(). It then disconnects and reports "Done"; an exception sets FAILED instead.
 */
package com.jalririx.ls.tot;

import com.minobex.sp.util.AppLog;
import java.io.File;

/////////////////////////////////////////////////////////////////////////////

/** This handles Running a Script on the TAS. */
final public class RunScriptTask extends TasUpgrader
{
	RunScriptTask(final ExecutionResult execution, final String serialNo)
	{
		super(execution, serialNo);
	}
	
	@Override
	public final void run()
	{
		if (isCanceled())
			return;
		final String script = controller.params.get("script");
		logInfo("Running Script " + script + " on " + controller.request);
		try
		{
			if (null != connect())
				return;
			// A missing or empty "script" parameter skips the run but still reaches the "Done"
			// report.
			if (script != null && script.length() > 0)
			{
				final File scriptFile = new File(script);
				// runScript receives the full path and just its file name, e.g. "/tmp/a/fix.sh"
				// and "fix.sh"; a false result returns without the "Done" report.
				if (false == runScript(40, script, scriptFile.getName()))
					return;
			}
		}
		catch (final Throwable e)
		{
			logInfo("Exception while running script: " + e);
			logInfo("SSH: " + ssh.getStatus());
			logInfo("StackTrace: " + AppLog.getStackTrace(e));
			// Errors mark the task FAILED and skip reporting "Done".
			controller.setProgress(95, "Errors occurred");
			controller.setStatus(ExecutionResult.ResultStatus.FAILED);
			return;
		}
		finally
		{
			disconnect();
		}
		reportResult("Done");
	}

}
