/*
 * Starts the TAS in three cancel-checked steps: check whether it is already up, issue the start
 * command, then wait, monitor startup and confirm it. Each outcome sets a progress value and a
 * result status on the shared controller, and the finally block disconnects on every path once
 * connect() has been called. A return inside the try skips the closing report, so reportResult is
 * reached only on the unconfirmed-start path, the exception path, and paths where cancellation
 * skipped the remaining steps.
 */
package com.jalririx.ls.tot;

import com.minobex.sp.util.AppLog;

/////////////////////////////////////////////////////////////////////////////

/** This handles Starting the TAS. */
final public class StartTasTask extends TasUpgrader
{
    StartTasTask(final ExecutionResult execution, final String serialNo)
    {
        super(execution, serialNo);
    }

    @Override
    public final void run()
    {
        if (isCanceled())
            return;
        String message = "";
        logInfo("Starting TAS " + controller.request);
        try
        {
            controller.setProgress(0, "Starting TAS " + controller.request);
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
                // The TAS counts as running only when both checks pass; confirmTasStarted is not
                // called when isTasRunning is false.
                final boolean running = isTasRunning() && confirmTasStarted(ports);
                controller.log("TAS is running = " + running + "\n");
                if (running)
                {
                    controller.setProgress(100, message = "TAS already running");
                    // An already running TAS is a warning, not a failure, and this return skips
                    // reportResult.
                    controller.setStatus(ExecutionResult.ResultStatus.OK_WITH_WARNINGS);
                    return;
                }
            }
            //--------------------------------------------------------
            // Step 2: Issue the TAS Start command
            //--------------------------------------------------------
            if (!isCanceled())
            {
                controller.setProgress(15, "Starting TAS");
                if (!startTas())
                {
                    controller.setProgress(100, message = "Unable to start TAS");
                    controller.setStatus(ExecutionResult.ResultStatus.FAILED);
                    return;
                }
                controller.setProgress(25, "Startup initiated");
            }
            //--------------------------------------------------------
            // Step 3: Confirm TAS Started
            //--------------------------------------------------------
            if (!isCanceled())
                sleep(3);
            // monitorStartup and the confirmation below run only after the pause, and each is
            // skipped once the task is canceled.
            if (!isCanceled())
                monitorStartup();
            final String[] ports = new String[1];
            // When startup cannot be confirmed, the status is set to FAILED and that is
            // reported.
            if (!isCanceled() && confirmTasStarted(ports))
            {
                controller.setProgress(100, message = "TAS Start complete");
                // Success returns here, so the message appears only as progress text and
                // reportResult below is not called.
                controller.setStatus(ExecutionResult.ResultStatus.COMPLETED);
                return;
            }
            if (!isCanceled())
            {
                controller.setProgress(100, message = "Unable to confirm TAS started");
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
        // message is still empty when cancellation skipped the later steps, since no branch above
        // sets it then.
        reportResult(message);
    }
}
