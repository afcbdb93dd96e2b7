/*
 * Runs a batch of ExecutionResult requests on several worker threads that share one queue. The
 * constructor puts every result in the queue and then starts up to numT threads, each running this
 * same object's run method. Each worker takes results until the queue is empty. It skips results
 * that are no longer PENDING, turns the action label into a task, runs the task, and then
 * completes the task's controller.
 */
package com.jalririx.ls.tot;

import java.util.concurrent.ArrayBlockingQueue;

public class ActionExecutor implements Runnable
{
	final ArrayBlockingQueue<ExecutionResult> queue;
	private final String baseDir;

	ActionExecutor(final ExecutionResult results[],final String baseDir, final int numT)
	{
		this.baseDir = baseDir;
		// The capacity equals the array length, so adding every result always fits. A zero-length
		// array makes ArrayBlockingQueue throw IllegalArgumentException.
		queue = new ArrayBlockingQueue<>(results.length);
		for (final ExecutionResult r : results)
			queue.add(r);
		/* Start up N threads */
		for (int t=0;t<numT && t<results.length;t++)
		{
			final Thread th;
			(th=new Thread(this,"Exec"+t)).start();
		}
	}

	@Override
	public void run()
	{
		final String thName=Thread.currentThread().getName();
		System.out.println("Execution Thread starting " + thName+", Q size: "+queue.size());
		ExecutionResult r;
		// poll returns null once the queue is drained, so each worker exits instead of blocking
		// when no work is left.
		while ((r=queue.poll()) != null)
		{
			// A result aborted while it waited in the queue is not run.
			if (r.status != ExecutionResult.ResultStatus.PENDING)
				continue;
			TasUpgrader t = null;
			// Labels must match exactly. Any other label is logged, set to 100 and completed here,
			// and t stays null so the try below is skipped.
			switch (r.action)
			{
				case "Check Version/Running":
					t = new StatusTask(r,baseDir);
					break;
				/* Start/Stop/Upgrade */
				case "Start":
					t = new StartTasTask(r,baseDir);
					break;
				case "Stop":
					t = new StopTasTask(r,baseDir);
					break;
				case "Install License":
					t = new LicenseInstallTask(r,baseDir);
					break;
				case "Full Upgrade":
					t = new UploadAndUpgradeTask(r,baseDir);
					break;
				case "Upgrade Uploaded":
					t = new UpgradeTask(r,baseDir);
					break;
				case "Upload Upgrade":
					t = new UploadUpgradeTask(r,baseDir);
					break;
				case "Get Admin Log":
					t = new AdminLogTask(r,baseDir);
					break;
				case "Get License":
					t = new LicenseInfoTask(r,baseDir);
					break;
				case "Run Script":
					t = new RunScriptTask(r,baseDir);
					break;
				default:
					r.log("Unsupported Action");
					r.setProgress(100, "Unsupported");
					r.complete();
					break;
			}
			if (t != null)
			try
			{
				r.canceler = t;
				System.out.println("Executing: " + t.controller.action + " for " + t.controller.request);
				t.run();
			}
			finally
			{
				// This runs even when the task throws. The exception then ends this worker, and
				// the remaining items are left to the other workers.
				t.controller.complete();
			}
		}
		System.out.println("Execution Thread exiting "+thName);
	}
}
