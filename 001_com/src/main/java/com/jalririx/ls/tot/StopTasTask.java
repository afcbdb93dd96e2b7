/*
 * Stops the TAS: it checks whether the TAS is running, issues the stop through stopTasProcess with
 * the "force" request key, then polls until the process is gone. Each outcome sets progress and
 * status on the shared controller, and the finally block disconnects on every path once connect()
 * has been called. Returns inside the try skip the closing reportResult, so only the
 * incomplete-shutdown path, the exception path and paths where cancellation skipped the remaining
 * steps report the message.
 */
package com.jalririx.ls.tot;

import com.minobex.sp.util.AppLog;

/////////////////////////////////////////////////////////////////////////////

final public class StopTasTask extends TasUpgrader
{
    StopTasTask(final ExecutionResult execution, final String serialNo)
    {
        super(execution, serialNo);
    }

    @Override
    public final void run()
    {
        if (isCanceled())
            return;
        String message = "";
        logInfo("Stopping TAS " + controller.request);
        try
        {
            //--------------------------------------------------------
            // Step 0: Log into the TAS
            //--------------------------------------------------------
            controller.setProgress(0, "Stopping TAS " + controller.request);
            if (null != connect())
                return;
            logInfo("Logged in");
            //--------------------------------------------------------
            // Step 1: Check if already running.
            //--------------------------------------------------------
            if (!isCanceled())
            {
                controller.setProgress(15, "Checking if running");
                final String[] ports = new String[1];
                // confirmTasStarted runs only when isTasRunning is true; a TAS that fails either
                // check is treated as not running.
                final boolean running = isTasRunning() && confirmTasStarted(ports);
                controller.log("TAS is running = " + running + "\n");
                if (!running)
                {
                    // Stopping a TAS that is not running is a warning, not a failure, and this
                    // return skips reportResult.
                    controller.setProgress(100, message = "TAS not running");
                    controller.setStatus(ExecutionResult.ResultStatus.OK_WITH_WARNINGS);
                    return;
                }
            }

            //--------------------------------------------------------
            // Step 2: Issue the TAS Stop command
            //--------------------------------------------------------
            if (!isCanceled())
            {
                // Only the presence of the "force" key matters; its value is never read.
                final boolean force = controller.params.containsKey("force");
                controller.setProgress(15, "Stopping TAS");
                final int result;
                // A result of -1 or 1 fails the task with its own message; any other value
                // continues to the shutdown wait.
                if (-1 == (result = stopTasProcess(force)))
                {
                    logError("Unable to stop TAS");
                    logInfo("TAS Stop Failed");
                    controller.setProgress(100, message = "Failed to stop");
                    controller.setStatus(ExecutionResult.ResultStatus.FAILED);
                    return;
                }
                if (1 == result)
                {
                    logError("The TAS is active, do you want to force the shutdown?");
                    logInfo("TAS Stop Failed");
                    controller.setProgress(100, message = "Failed to stop, active TAS");
                    controller.setStatus(ExecutionResult.ResultStatus.FAILED);
                    return;
                }
                controller.setProgress(25, "Shutdown initiated, waiting");
            }
            //--------------------------------------------------------
            // Step 3: Confirm TAS Shutdown
            //--------------------------------------------------------
            if (!isCanceled())
            {
                logInfo("Shutdown initiated, waiting for completion");
                sleep(3);
            }
            if (!isCanceled())
            {
                // Checks up to 12 times with sleep(2) between checks, after the sleep(3) above;
                // progress runs from 33 at i=0 to 88 at i=11.
                for (int i = 0; i < 12; ++i)
                {
                    // A cancel during polling skips the remaining checks, and the loop then falls
                    // through to the shutdown-incomplete failure below.
                    if (!isCanceled())
                    {
                        if (!isTasRunning())
                        {
                            logInfo("TAS Shutdown Complete");
                            controller.setProgress(100, message = "TAS Stopped");
                            // Success goes through complete() rather than setStatus, and the
                            // return skips reportResult.
                            controller.complete();
                            return;
                        }
                        sleep(2);
                        logInfo("checking...");
                        controller.setProgress(33 + (i * 5), "checking...");
                    }
                }
                // A timed-out shutdown is reported as a failed stop.
                logInfo("TAS Shutdown Incomplete");
                controller.setProgress(100, message = "Failed to stop, shutdown incomplete");
                controller.setStatus(ExecutionResult.ResultStatus.FAILED);
            }
        }
        catch (final Throwable e)
        {
            logInfo("Exception while checking status: " + e);
            logInfo("SSH: " + ssh.getStatus());
            logInfo("StackTrace: " + AppLog.getStackTrace(e));
            controller.setProgress(95, "Errors occurred");
            controller.setStatus(ExecutionResult.ResultStatus.FAILED);
            // fall through
        }
        finally
        {
            disconnect();
        }
        // message is still empty when cancellation skipped every step that sets it.
        reportResult(message);
    }
}
