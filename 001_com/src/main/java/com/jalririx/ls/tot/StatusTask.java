/*
 * Builds a status report from the TAS over one shell connection: last installed license, product
 * version, whether the TAS is running, system information and disk usage, with each step skipped
 * once the task is canceled. Each step posts its text through controller.setProgress at rising
 * percentages from 0 to 90, and the disk-usage step chooses the text passed to reportResult. The
 * private check helpers run commands on the shared ssh session and catch Exception themselves,
 * returning placeholder text, null or -1, so one failing check does not stop the rest.
 */
package com.jalririx.ls.tot;

import com.minobex.sp.remote.listing.LsEntry;
import com.minobex.sp.util.AppLog;
import java.io.StringReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

final public class StatusTask extends TasUpgrader
{
    /**
     * Directory searched for license files; findLastLicense creates it with mkdir -p before
     * changing into it.
     */
    private static final TasUpgrader.UpgradeDir LICENSE_DIR = new TasUpgrader.UpgradeDir("/usr/sms/data/licenses/.current");
    /**
     * Its single *.sql pattern is appended to the ls command in findLastLicense.
     */
    private static final FileFilter2 LICENSE_FILTER = new FileFilter2("*.sql", "TAS License File (*.sql)", LICENSE_DIR);

    StatusTask(final ExecutionResult execution, final String serialNo)
    {
        super(execution, serialNo);
    }

    @Override
    public final void run()
    {
        if (isCanceled())
            return;
        String lastLicense;

        logInfo("Checking status on " + controller.request);
        String version = "";
        String done = "";
        boolean running;
        try
        {
            //--------------------------------------------------------
            // Log into the TAS
            //--------------------------------------------------------
            controller.setProgress(0, "Checking status on " + controller.request);
            if (null != connect())
                return;
            logInfo("Logged in");
            if (!isCanceled())
            {
                controller.setProgress(10, "Checking License...");
                lastLicense = findLastLicense();
                // findLastLicense returns "<undetermined>" when nothing was found or listing
                // failed, so both that and null show as <unknown>.
                if (lastLicense == null || lastLicense.equals("<undetermined>"))
                    controller.setProgress(20, "\nLast License Installed: <unknown>");
                else
                    controller.setProgress(20, "\nLast License Installed: " + lastLicense.trim());
                controller.setProgress(33, "Checking version...");
                version = checkEol();
                controller.log("Version = " + version + "\n");
            }
            // Starts false so the summary line reads Running=false when the check is skipped by
            // cancellation.
            running = false;
            //--------------------------------------------------------
            // Step 2: Check if TAS Running
            //--------------------------------------------------------
            if (!isCanceled())
            {
                controller.setProgress(50, "Checking if running...");
                running = isTasRunning();
                controller.log("TAS is running = " + running + "\n");
            }
            // Example: a failed version check and no running check give "\nVersion=Indeterminate\n
            // Running=false".
            controller.setProgress(60, "\nVersion=" + version + " Running=" + running);
            //--------------------------------------------------------
            // Step 3: Check System Information
            //--------------------------------------------------------
            String tasInfo;
            if (!isCanceled())
            {
                controller.setProgress(70, "Checking System Information...");
                tasInfo = resetConnection();
                // resetConnection can return null when both checkInfo.sh and the boot-info
                // fallback fail, and that null is passed on as the progress text.
                controller.setProgress(80, tasInfo);
            }
            //--------------------------------------------------------
            // Step 4: Check Disk Usage
            //--------------------------------------------------------
            if (!isCanceled())
            {
                controller.setProgress(90, "Checking Disk Usage...");
                final int p = readDiskUsagePercent();
                // -1 from readDiskUsagePercent becomes the plain "Done" text. Example: 92 gives
                // the warning, 80 gives the over-75% line, and 75 or 40 give "25%" or "60% of hard
                // drive remaining".
                if (p >= 0)
                {
                    if (p >= 90)
                        done = "\nWARNING: RUNNING OUT OF HARD DRIVE SPACE!!";
                    else if (p > 75)
                        done = "\nHARD DRIVE IS OVER 75% FULL";
                    else done = "\n" + (100 - p) + "% of hard drive remaining";
                }
                else done = "Done";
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
        // The one report carries the disk usage result (empty when that step did not run); an early
        // return from connect() skips it.
        reportResult(done);
    }

    /**
     * Runs the version script under sudo, then reads the exit status with echo $?. Any reply
     * containing a 0 keeps the script output; otherwise, or on an exception, the result is
     * "Indeterminate" plus a newline.
     */
    private String checkEol()
    {
        String msg = "";
        try
        {
            final String readStr = runCommand("sudo /usr/sms/bin/.getProdVersion.sh");
            if (-1 != ssh.getShell().exec("echo $?").indexOf("0"))
                msg += readStr;
            else msg += "Indeterminate" + "\n";
        }
        catch (Exception e)
        {
            msg += "Indeterminate" + "\n";
            logInfo("Exception getting version: " + e);
            logInfo("SSH: " + ssh.getStatus());
        }
        return msg;
    }

    /**
     * Runs checkInfo.sh between two syncPrompt calls. On a non-zero status the output is still
     * kept but prefixed by the "Indeterminate" line, and null output leaves just that line. A
     * SocketException disconnects and returns null.
     */
    private String resetConnection()
    {
        String msg = null;
        try
        {
            String info = "Indeterminate" + "\n";
            syncPrompt();
            final String readStr = runCommand("sudo /usr/sms/bin/checkInfo.sh");
            if (-1 != readExitStatus().indexOf("0") && readStr != null)
                info = readStr;
            else if (readStr != null)
                info = info + readStr;
            syncPrompt();
            msg = info;
        }
        catch (SocketException e)
        {
            logInfo("SSH: " + ssh.getStatus());
            disconnect();
        }
        catch (Exception e)
        {
            // Only a message containing "Command not supported" triggers the boot-info fallback,
            // after the shell is reset; other exceptions are logged and leave the result null.
            if (e.getMessage().contains("Command not supported"))
            {
                // checkInfo.sh not available, fall back to the boot system info
                ssh.getShell().reset();
                msg = readTasOutput();
            }
            else
            {
                logInfo("Exception while checking info: " + e);
                logInfo("SSH: " + ssh.getStatus());
            }
        }
        return msg;
    }

    /**
     * Returns null when the boot info output is under 100 characters or lacks "PLATFORM", and on
     * any exception, disconnecting first on a SocketException.
     */
    private String readTasOutput()
    {
        String msg = null;
        try
        {
            String readStr;
            //--------------------------------------------------------
            // Get the latest systemInfo from the latest boot
            //--------------------------------------------------------
            syncPrompt();
            readStr = runCommand("cat /usr/sms/systemInfo_BOOT_");
            syncPrompt();
            if (readStr.length() < 100 || !readStr.contains("PLATFORM"))
            {
                return msg;
            }
            final Properties p;
            (p = new Properties()).load(new StringReader(readStr.replace("\"", "").trim()));
            final StringBuilder s;
            (s = new StringBuilder()).append("\nSystem Information: \n");
            String platform = "";
            final String conclusive = p.getProperty("LS_PLATFORM_CONCLUSIVE");
            String friendly = p.getProperty("LS_PLATFORM_FRIENDLY", "<undetermined>");
            // With LS_PLATFORM_CONCLUSIVE=A and LS_PLATFORM_FRIENDLY=B the line reads
            // PLATFORM=A/B; without the conclusive key it reads PLATFORM=B, or
            // PLATFORM=<undetermined> when neither key is set.
            if (conclusive != null)
            {
                platform = conclusive;
                friendly = conclusive + "/" + friendly;
            }
            s.append("PLATFORM=" + friendly);
            s.append("\nOS=" + p.getProperty("LS_OS", "<undetermined>"));
            s.append(" v" + p.getProperty("LS_OS_VER", "<undetermined>"));
            s.append(" (" + p.getProperty("LS_KERNEL", "<undetermined kernel>") + ")");
            s.append("\nMEMORY-MiB=" + p.getProperty("LS_MEMORY_MB", "<undetermined>"));
            s.append("  #CPUs=" + p.getProperty("LS_CPUCOUNT", "<undetermined>"));
            // At most one closing note is added: the upgrade warning when no conclusive platform
            // is set, otherwise the E5 error when that platform is exactly "E5".
            if (conclusive == null)
                s.append("\n\n WARNING: The system needs to be upgraded with an official Landslide.upg file" + "\n");
            else if ("E5".equals(platform))
                s.append("\n\n ERROR: The TAS cannot run on an E5 system" + "\n");
            msg = s.toString();
        }
        catch (SocketException e)
        {
            logInfo("SSH: " + ssh.getStatus());
            disconnect();
        }
        catch (Exception e)
        {
            logInfo("Exception while checking info: " + e);
            logInfo("SSH: " + ssh.getStatus());
        }
        return msg;
    }

    // Returns -1 on fail
    private int readDiskUsagePercent()
    {
        try
        {
            syncPrompt();
            final String readStr = runCommand("df /usr/sms/data");
            // The use percentage is the few characters just before the last %
            final int percentPos = readStr.lastIndexOf("%");
            // A % at index 20 or earlier counts as unusable output, and this bound also keeps
            // percentPos - 4 from going negative.
            if (percentPos <= 20)
                return -1;
            // The four characters before the % are trimmed and parsed, so " 67%" gives 67 and
            // "100%" gives 100; a non-numeric slice throws NumberFormatException, which the catch
            // turns into -1.
            final String disk = readStr.substring(percentPos - 4, percentPos);
            return Integer.parseInt(disk.trim());
        }
        catch (Exception e)
        {
            logInfo("Exception determining disk usage %: " + e);
            logInfo("SSH: " + ssh.getStatus());
            return -1;
        }
    }

    /**
     * Holds one file pattern and its description; size() and getPattern() let findLastLicense loop
     * over the patterns.
     */
    static final class FileFilter2
    {
        private final String[] patterns = new String[1];
        private final String[] descriptions = new String[1];

        private FileFilter2(final String pattern, final String desc, final TasUpgrader.UpgradeDir dir)
        {
            patterns[0] = pattern;
            descriptions[0] = desc;
        }

        @Override
        public final String toString()
        {
            String s = "";
            for (int i = 0; i < patterns.length; ++i)
                s += patterns[i] + " ";
            return s;
        }

        public final String getPattern(final int index)
        {
            return patterns[index];
        }

        public final int size()
        {
            return patterns.length;
        }

    }

    /**
     * Lists *.sql files in LICENSE_DIR and returns the first parsed entry's name, or
     * "<undetermined>" when none is found or an exception occurs. The final "cd -" restores the
     * shell's directory only if nothing threw before it.
     */
    private String findLastLicense()
    {
        List<LsEntry> entries = null;
        try
        {
            String readStr = ssh.getShell().exec("mkdir -p " + LICENSE_DIR);
            logExchange("mkdir -p " + LICENSE_DIR, readStr);
            readStr = ssh.getShell().exec("cd " + LICENSE_DIR);
            logExchange("cd " + LICENSE_DIR, readStr);
            final FileFilter2 filter = LICENSE_FILTER;

            syncPrompt();
            final List<LsEntry> foundFiles = new ArrayList<LsEntry>();
            for (int i = 0; i < filter.size(); ++i)
            {
                final String read = runCommand(LsEntry.lsCommand + filter.getPattern(i));
                readStr = readExitStatus();
                logExchange("echo $?", readStr);
                // A listing is parsed only when the echo $? reply contains a 0, so a failed ls
                // adds no entries.
                if (-1 != readStr.indexOf("0"))
                {
                    final LsEntry.ListingMode code = LsEntry.ListingMode.NORMAL;
                    foundFiles.addAll(LsEntry.parseList(read));
                }
            }
            entries = foundFiles;
            readStr = ssh.getShell().exec("cd -");
            logExchange("cd -", readStr);
        }
        catch (Exception e)
        {
            logInfo("Exception listing last license file: " + e);
        }
        if (entries != null && entries.size() > 0)
            return entries.get(0).getName();
        return "<undetermined>";
    }
}
