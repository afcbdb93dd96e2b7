/*
 * Holds one requested action against a server together with its progress, logs and status, which
 * ResultsPanel shows as a table row. Progress, log and status changes are reported through the
 * ResultListener, so listener must be set before any of them is called.
 */
package com.jalririx.ls.tot;

import java.util.HashMap;
import java.util.Map;

final class ExecutionResult
{
	Server request;
	String action;
	Map<String, String> params;
	int progress;
	StringBuffer progressLog;
	String result;
	ResultStatus status;
	TasUpgrader canceler;
	ResultListener listener;
	StringBuffer detailLog;
	
	ExecutionResult()
	{
		this.params = new HashMap<String, String>();
		this.progress = 0;
		this.progressLog = new StringBuffer();
		this.detailLog =  new StringBuffer();
		this.result = "Waiting to run";
		this.status = ResultStatus.PENDING;
	}
	
	final void log(String msg)
	{
		listener.onLog(this, msg);
	}
	final void setProgress(int progress, String msg)
	{
		listener.onProgress(this, progress, msg);
	}
	enum ResultStatus
	{
		PENDING, OK, FAILED, OK_WITH_WARNINGS, COMPLETED, CANCELED;
	}
	/**
	 * Only a result that is still PENDING becomes COMPLETED, so a status set earlier, such as
	 * FAILED or CANCELED, is kept and no event fires.
	 */
	final void complete()
	{
		if (this.status == ResultStatus.PENDING)
		{
			this.status = ResultStatus.COMPLETED;
			listener.onStatusChanged(this);
		}
	}
	final void setStatus(ResultStatus status)
	{
		this.status = status;
		listener.onStatusChanged(this);
	}
	interface ResultListener
	{
		void onProgress(ExecutionResult r, int progress, String msg);
		void onLog(ExecutionResult r, String msg);
		void onStatusChanged(ExecutionResult r);
	}
	
	static
	{
		String[] actionNames =
		{
			"Check Version/Running",
			"Start",
			"Stop",
			"Restart",
			"Install License",
			"Full Upgrade",
			"Upload Upgrade",
			"Upgrade Uploaded",
			"Get Admin Log",
			"Get License",
			"Run Script"	
		};
	}
}
