/*
 * Runs a device upgrade and related maintenance steps over one interactive SSH shell, logged in as
 * cfguser, and reports progress, log text and a final status to an ExecutionResult controller. A
 * subclass's run() calls connect() first, then chains the protected step methods (upload, stop,
 * backup, upgrade, license, script, start and monitor); each step returns false after setting
 * FAILED, so the chain can stop. Every remote command goes through sendAndRead, which drains stale
 * output, sends the command and reads until the custom prompt "<<cfguser>>" appears. syncPrompt
 * realigns the shell between commands, and exit codes are read with a following "echo $?". A
 * volatile cancel flag, set from another thread, is checked before each step.
 */
package com.jalririx.ls.tot;

import com.minobex.sp.util.BuildInfo;
import com.minobex.sp.util.SshConnection;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

/**
 * Each protected step starts with an isCanceled() check and then does nothing, so a cancel lets
 * the remaining steps fall through quickly. On failure a step sets progress 100 and FAILED before
 * returning false.
 */
abstract class TasUpgrader implements Runnable {
    /**
     * Remote directory shared by all instances; uploadUpgrade writes the upgrade file here and
     * executeUpgradeScript passes the same path to upgrade.sh.
     */
    private static UpgradeDir upgradeDir = new UpgradeDir("/usr/sms/data/upgrades");
    
    protected final SshConnection ssh;
    protected final ExecutionResult controller;
    /**
     * Private in-memory copy of everything logged; the same text also goes to controller.log.
     */
    private PrintWriter log = new PrintWriter(new StringWriter());
    /**
     * Volatile because requestCancel may run on a different thread from run(), which polls this
     * flag between steps.
     */
    private volatile boolean canceled = false;
    /**
     * Suffix for syncPrompt's echo markers, cycling 0 to 9.
     */
    private int clearCounter = 0;
    
    /**
     * A non-empty per-request cfguser password replaces the password argument. Field initializers,
     * including log, have already run here, so logInfo is usable inside the constructor.
     */
    protected TasUpgrader(ExecutionResult controller, String password) {
        this.controller = controller;
        if(controller.request.cfgUserPassword.length() != 0) {
           password = controller.request.cfgUserPassword;
           controller.listener.onLog(controller, "Using TAS specific cfguser password");
        } else {
           controller.listener.onLog(controller, "Using default cfguser password");
        }
        // The lookup only logs a bad host; construction goes on and the SshConnection is still
        // built, so the failure surfaces later in connect().
        try { InetAddress.getByName(controller.request.host); }
        catch(Exception e) { controller.listener.onLog(controller, "Invalid IP/Hostname: " + controller.request.host);
        logInfo("Invalid IP/Hostname: " + controller.request.host); }
        ssh = new SshConnection(controller.request.host, controller.request.getPort(), "cfguser", password);
    }
    
    /**
     * The first call only sets the flag, and running steps stop at their next check. A second
     * call, made while already canceled, also closes the SSH session to break out of a blocked
     * read. Either way the method returns true.
     */
    protected final boolean requestCancel() {
        if (canceled && ssh != null) {
            disconnect();
            this.controller.listener.onProgress(controller, 99, "Forced Canceled/Disconnected");
            this.controller.listener.onLog(this.controller, "Forced Canceled/Disconnected");
        } else {            
            this.controller.listener.onProgress(controller, 99, "Cancel requested");
            this.controller.listener.onLog(controller, "Cancel requested");
            canceled = true;
        }
        return canceled;
    }
    
    protected final boolean isCanceled() {
        return canceled;
    }
    
    @Override
    public abstract void run();
    
    /**
     * Returns null on success, or an error text after setting progress 100 and FAILED. Progress
     * moves 1 to 5 through the login stages. An EOL warning from checkEol is shown at 90 but does
     * not fail the login.
     */
    protected final String connect() {
        try {
            controller.setProgress(1, "Connecting...");
            String error;
            if ((error = ssh.connect()) == null) {
                controller.setProgress(2, "Login...");
                ssh.shell().expect("<<cfguser>>");
                controller.setProgress(3, "...");
                // Sets the bash prompt to "<<" + user name + ">>", which yields "<<cfguser>>".
                // sendAndRead and readResponse use that marker to detect the end of every
                // command's output, so this must run before any of them.
                ssh.shell().sendCommand("PS1='<<\\u>>'");
                controller.setProgress(4, "Confirming....");
                String w = checkEol();
                controller.setProgress(5, "Logged in");
                if (w != null) controller.setProgress(90, w);
            } else {
                logInfo("SSH: " + ssh.describe());
                controller.setProgress(100, "Login failed:" + error);
                controller.setStatus(ExecutionResult.ResultStatus.FAILED);
            }
            return error;
        } catch(Exception e) {
            logInfo("SSH: " + ssh.describe());
            controller.setProgress(100, "Login failed:" + e);
            controller.setStatus(ExecutionResult.ResultStatus.FAILED);
            e.printStackTrace();
            return "Failed to login: " + e;
        }
    }

    /**
     * Uploads the local file into upgradeDir, with the listener mapping bytes sent onto progress
     * starting at minpct. Returning false from count() is how a cancel stops the transfer mid-way.
     */
    protected final boolean uploadUpgrade(final String filename, int progress, int portion, final int minpct) {
        SshConnection.UploadListener listener = new SshConnection.UploadListener() {
            private int lastPct = 0;
            private long lastReport = 0L;
            // Starts as the local file length; setSize or init replaces it with the size the
            // transfer reports.
            private long totalSize = new File(filename).length();
            private String suffix = "MB";
            private long done = 0L;
            @Override
            public final boolean count(long done) {
                // A non-positive count carries no byte total, and -1 means a retry. The listener
                // keeps the last real count and only says whether to continue.
                if(done <= 0) {
                    if (done == -1) controller.setProgress(-1, "Uploaded Retrying...");
                    if (!isCanceled()) return true;
                    else return false;
                } else this.done = done;
                
                long nowSeconds = System.currentTimeMillis()/1000;
                // Half of the completed percentage is added to minpct. With minpct 10 and 50 MB of
                // 100 MB sent: (int)(100*50/100) = 50, 50/2 = 25, so pct is 35.
                int pct = minpct + (int)(100.0f*this.done/totalSize)/2;
                // Throttles reports: lastReport is set 2 seconds ahead and must be strictly
                // passed, so whole-second reports are at least 3 seconds apart and progress never
                // moves backwards.
                if (!isCanceled() && pct >= lastPct && (nowSeconds > lastReport)) {
                    controller.setProgress(pct, "Uploaded " + this.done/1000000 + suffix);
                    lastPct = pct;
                    lastReport = nowSeconds + 2;
                }
                if (!isCanceled()) return true;
                else return false;
            }
            @Override
            public final void setSize(long size) {
                totalSize = size;
                logInfo("Setup upload filesize:" + (totalSize/1024) + "KB");
                suffix = " of " + (totalSize/1000000) + "MB";
            }

            @Override
            public final void init(int arg0, String local, String remote, long length) {
                totalSize = length;
                suffix = " of " + (totalSize/1000000) + "MB";
                logInfo("Start uploading files:" + local + "To remote:" + remote  + "Total file size:" + (length/1024) + "KB");
            }
            @Override
            public final void end() {
                logInfo("Upload finished");
            }
            
        };
        
        if(!isCanceled()){

            controller.setProgress(progress + portion, "Uploading upgrade file");
            File local = new File(filename);
            String remote = upgradeDir.path + "/" + local.getName();
            // The short-circuit skips the upload entirely when the session is not connected, which
            // then counts as a failed upload.
            boolean uploaded = ssh.isConnected() && ssh.upload(local, remote, listener);
            if(!uploaded) {
                logInfo("Failed to upload upgrade: " + ssh.lastError());
                int size;
                int i;
                // Walks i down from size by at most 4, ending at max(size-4, 0). With 10 output
                // lines i ends at 6, the fourth-from-last line; with 2 lines it ends at 0; with
                // none, nothing is logged.
                for (i = size = ssh.outputLines().size(); i > 0 && size - i < 4; i--) {}
                if (i < size) logInfo(ssh.outputLines().get(i));
                logInfo("SSH: " + ssh.describe());
                controller.setProgress(100, "Failed to upload upgrade");
                controller.setStatus(ExecutionResult.ResultStatus.FAILED);
                return false;
            } else {
                logInfo("File uploaded");
            }
        }
        return true;
    }

    /**
     * Returns only the process check's result. confirmTasStarted also runs every time, and its
     * outcome and matched text are logged only when the process is running.
     */
    protected final boolean checkIfRunning(int progress, int portion) {
        if(!isCanceled()){
            controller.setProgress( progress + portion, "Checking if running");
            String[] rs = new String[1];
            boolean running = isTasRunning();
            controller.log("TAS is running = " + running + "\n");
            boolean started = confirmTasStarted(rs);
            if(running){
                controller.log("TAS is started = " + started + "\n");
                controller.log("Confirmed by = " + rs[0] + "\n");
            }
            return running;
        } else {
            return false;
        }
    }
    
    /**
     * Does nothing and returns true when go is false or a cancel is set. Progress advances by
     * waiting, then by shutdown, then by one per poll. For example, minprogress 20, waiting 5 and
     * shutdown 5 give 25, 30, then 30 to 44 while polling, and done once stopped.
     */
    protected final boolean stopTas(boolean go, boolean force, int minprogress, int waiting, int shutdown, int done) {
        if (!isCanceled() && go) {
            controller.setProgress(minprogress += waiting, "Stopping TAS (forced=" + force + ")");
            // stopTasProcess returns 0 when shutdown started, 1 when the stop command's exit
            // status contained 2 (reported as an active TAS that needs force), and -1 otherwise.
            int x = stopTasProcess(force);
            if(x == -1){
                logError("Unable to stop TAS");
                logInfo("TAS Stop Failed");
                controller.setProgress(100, "Failed to stop");
                controller.setStatus(ExecutionResult.ResultStatus.FAILED);
                logInfo("SSH: " + ssh.describe());
                return false;
            } else if(x == 1){
                logError("The TAS is active, do you want to force the shutdown?");
                logInfo("TAS Stop Failed");
                controller.setProgress(100, "Failed to stop, active TAS");
                logInfo("SSH: " + ssh.describe());
                controller.setStatus(ExecutionResult.ResultStatus.FAILED);
                return false;
            } else {
                controller.setProgress(minprogress, "Shutdown initiated, waiting");
            }
        }
        if (!isCanceled() && go){
            logInfo("Shutdown initiated, waiting for completion");
            controller.setProgress(minprogress += shutdown, "Shutdown initiated, waiting");
            sleep(3000);
        }
        if (!isCanceled() && go) {
            // Polls up to 15 times, one second apart, after the initial 3 s wait. go is reused as
            // a "still running" flag: it is cleared only when a poll sees the process gone.
            for(int i = 0; i < 15; i++) {
                if (!isCanceled()) {
                    if(!isTasRunning()) {
                        logInfo("TAS Shutdown Complete");
                        controller.setProgress(done, "TAS Stopped");
                        go = false;
                        break;
                    }
                    sleep(1000); logInfo("checking...");
                    controller.setProgress(minprogress + i, "checking...");
                }
            }
            if (go) {
                logInfo("TAS Shutdown Incomplete");
                controller.setProgress(100, "Failed to stop TAS");
                controller.setStatus(ExecutionResult.ResultStatus.FAILED);
                return false;
            }
            return true;
        } else {
            return true;
        }
    }
    
    /**
     * Backup runs with images included ("y") and only when backup is true.
     */
    protected final boolean backupTas(int minprogress, boolean backup){
        if(!isCanceled() && backup){
            controller.setProgress(minprogress+3, "Backing up the TAS");
            if(!performBackup(true)){
                logInfo("Failed to backup the TAS: " + ssh.lastError());
                controller.setProgress(100, "Failed to backup");
                logInfo("SSH: " + ssh.describe());
                controller.setStatus(ExecutionResult.ResultStatus.FAILED);
                return false;
            }
        }
        return true;
    }
    
    /**
     * executeUpgradeScript returns null on any failure, including a non-zero exit code or a
     * timeout; otherwise it returns the script output, which is unused here.
     */
    protected final boolean executeUpgrade(int minprogress, String upgradeName){
        if(!isCanceled()){
            controller.setProgress(minprogress+5, "Executing Upgrade");
            String cmdout;
            if ((cmdout = executeUpgradeScript(upgradeName)) == null) {
                logInfo("Failed to execute upgrade: " + ssh.lastError());
                controller.setProgress(100, "Failed to execute upgrade");
                logInfo("SSH: " + ssh.describe());
                controller.setStatus(ExecutionResult.ResultStatus.FAILED);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Uploads the license to cfguser's home directory, installs it from there, then deletes the
     * temp copy. Progress rises by 10 for each of the first two stages.
     */
    protected final boolean installLicense(int minprogress, String local, String filename){
        if(!isCanceled()) {
            controller.setProgress(minprogress += 10, "Uploading License");
            if (!ssh.upload(local, "/home/cfguser/" + filename)) {
                logInfo("Failed to upload license: " + ssh.lastError());
                logInfo("SSH: " + ssh.describe());
                controller.setProgress(100, "Failed to upload license");
                controller.setStatus(ExecutionResult.ResultStatus.FAILED);
                return false;
            } else logInfo("File uploaded");
        }
        if(!isCanceled()) {
            controller.setProgress(minprogress += 10, "Installing License");
            if(!installLicenseFile("/home/cfguser/" + filename)){
                logInfo("Failed to install license: " + ssh.lastError());
                controller.setProgress(100, "Failed to install license");
                logInfo("SSH: " + ssh.describe());
                controller.setStatus(ExecutionResult.ResultStatus.FAILED);
                return false;
            }
        }
        if(!isCanceled()) {
            controller.setProgress(minprogress, "Removing temp file");
            // Deletion result is only logged; a failed removal does not fail the step.
            logInfo("DELETE:" + ssh.removeFile("/home/cfguser/" + filename));
            logInfo("SSH: " + ssh.describe());
        }
        return true;
    }
    
    /**
     * Progress jumps to a fixed 50 for the upload, then continues from minprogress. For example,
     * minprogress 20 gives 50, then 50 for running, 60 for a non-empty result and 70 for cleanup.
     */
    protected final boolean runScript(int minprogress, String local, String filename){
        if(!isCanceled()) {
            minprogress += 10;
            controller.setProgress(50, "Uploading Script...");
            if (!ssh.upload(local, "/home/cfguser/" + filename)) {
                logInfo("Failed to upload script: " + ssh.lastError());
                controller.setProgress(100, "Failed to upload script");
                logInfo("SSH: " + ssh.describe());
                controller.setStatus(ExecutionResult.ResultStatus.FAILED);
                return false;
            } else logInfo("File uploaded");
        }
        if(!isCanceled()) {
            controller.setProgress(minprogress += 20, "Running Script...");
            StringBuilder out = new StringBuilder();
            if(!runRemoteScript("/home/cfguser/" + filename, out)){
                logInfo("Failed to run script: " + ssh.lastError());
                controller.setProgress(100, "Failed to run script");
                controller.setStatus(ExecutionResult.ResultStatus.FAILED);
                return false;
            }
            logInfo("SSH: " + ssh.describe());
            // Any script output is shown to the user through the progress message.
            if(out.toString().length() > 0){
                controller.setProgress(minprogress += 10, "Result: \n " + out.toString());
            }
        }
        if(!isCanceled()) {
            controller.setProgress(minprogress+=10, "Removing temp file...");
            logInfo("DELETE:" + ssh.removeFile("/home/cfguser/" + filename));
            logInfo("SSH: " + ssh.describe());
        }
        return true;
    }
    
    /**
     * Returns true even when canceled part-way; only a failed start returns false. When not
     * canceled it finally sets 100 and complete() after monitorStartup, which may already have set
     * its own final message and status.
     */
    protected final boolean finishUpgrade(){
        if(!isCanceled()){
            controller.setProgress(83, "Starting TAS");
            if(!startTas()) {
                controller.setProgress(100, "Unable to start TAS");
                controller.setStatus(ExecutionResult.ResultStatus.FAILED);
                logInfo("SSH: " + ssh.describe());
                return false;
             } else {
                 controller.setProgress(86, "Startup initiated");
             }
         }
        if(!isCanceled()) {
            sleep(5000);
        }
        if(!isCanceled()) {
            monitorStartup();
        }
        if(!isCanceled()){
            controller.setProgress(100, "TAS Upgraded");
            controller.complete();
            return true;
        }
        return true;
    }
    
    /**
     * Returns true only when the follow-up "echo $?" reply contains a 0. Socket errors close the
     * session; other errors are just logged, and both return false.
     */
    private final boolean installLicenseFile(String remote) {
        boolean success = false;
       try {
           syncPrompt();
           // Wraps the path in single quotes and turns each inner quote into '\'' so the shell
           // sees one literal argument; a'b becomes 'a'\''b'.
           String quoted = "'" + remote.trim().replace("'", "'\\''") + "'";

           runCommand("sudo /usr/sms/bin/.installLicense.sh " + quoted);
           // Get exit code (before any other command resets it)
           String rs = ssh.shell().sendCommand("echo $?");

           if (-1 != rs.indexOf("0")) success = true;
           else {
               logInfo(rs + "------Install license failed-------");
           }

       } catch (SocketException ex) {
           logInfo("Connection error: " + ex.getMessage());
           logInfo("SSH: " + ssh.describe());
           disconnect();
       } catch (Exception e) {
           logInfo("Problem while installing license: "+e);
           logInfo("SSH: " + ssh.describe());            
       }

       return success;
    }
    
    /**
     * Converts line endings, makes the file executable, runs it by its quoted path and appends its
     * output to out. Success means the following "echo $?" reply contains a 0.
     */
    private final boolean runRemoteScript(String remote, StringBuilder out) {
        boolean success = false;
       try {
           syncPrompt();
           // Quote the path so the shell treats it as a single literal argument
           String quoted = "'" + remote.replace("'", "'\\''") + "'";
           runCommand("dos2unix " + quoted);
           runCommand("chmod 775 " + quoted);
           String rsp = runCommand(quoted);
           String s = rsp;
           if(s == null) {
               s += "------Error during run-------";
           }
           logInfo(s);
           out.append(s);
           // Get exit code (before any other command resets it)
           String rs = ssh.shell().sendCommand("echo $?");

           if (-1 != rs.indexOf("0")) success = true;
           else {
               logInfo(rs + "------Run script failed-------");
           }

       } catch (SocketException ex) {
           logInfo("Connection error: " + ex.getMessage());
           logInfo("SSH: " + ssh.describe());
           disconnect();
       } catch (Exception e) {
           logInfo("Problem while running script: "+e);
           logInfo("SSH: " + ssh.describe());            
       }

       return success;        
    }
    
    /**
     * Runs upgrade.sh from /usr/sms and returns its output when the exit status reply contains 0,
     * or null otherwise.
     */
    private final String executeUpgradeScript(String filename){
        try {
            syncPrompt();
            ssh.shell().sendCommand("cd /usr/sms");
            syncPrompt();
            String case_fix = " '" + upgradeDir.path + "/" + filename.trim().replace("'", "'\\''") + "' ";
            // send() rather than runCommand: upgrade output can take far longer than runCommand's
            // 15 s limit, so readResponse collects it with a 10-minute idle timeout.
            ssh.shell().send("sudo /usr/sms/bin/upgrade.sh " + (case_fix));
            String rs = readResponse(600000L);
            logExchange("sudo /usr/sms/bin/upgrade.sh " + (case_fix) + "\n", rs);
            // The exit status must be read right after the upgrade returns, before "cd -"
            // overwrites $?.
            String n = ssh.shell().sendCommand("echo $?");
            ssh.shell().sendCommand("cd -");

            if(-1 != n.indexOf("0")) return rs;

            logInfo("SSH: " + ssh.describe());
            logInfo("Upgrade failed with code: " + n);
            
        } catch (SocketException e) {
           logInfo("Connection error: " + e.getMessage());
           logInfo("SSH: " + ssh.describe());
           disconnect();
        } catch (SshConnection.CommandTimeoutException e) {
           logInfo("Upgrade timedout");
           logInfo("Try again, or attempt to complete the last steps separately!");
           logInfo("SSH: " + ssh.describe());
        } catch (Exception e) {
            logInfo("Problem during upgrade: "+e);
            logInfo("SSH: " + ssh.describe());
        }
        return null;
    }
    
    /**
     * Reads upgrade output until "<<cfguser>>" appears, throwing CommandTimeoutException if no
     * data arrives for timeout_ms. A negative timeout waits forever. The deadline restarts after
     * every chunk, so only idle time counts.
     */
    private String readResponse(long timeout_ms) throws IOException {
       long timeout = -1;

       String str = ssh.shell().prompt();
       StringBuilder recieved = new StringBuilder();
       StringBuilder line = new StringBuilder();
       boolean firstLine = true;
       int firstLineLen = 0;
       String rs = "";
       if (timeout_ms >= 0) {
          timeout = new Date().getTime() + timeout_ms;
       }

       OUT:
       do {
          if (timeout_ms >= 0) {
             long timeForce = System.nanoTime();

             // Sleeps a second per idle pass. The 30,000,000 ns gate is 30 ms, so after those
             // sleeps the completion check below runs on every pass.
             while (this.ssh.shell().available() <= 0) {
                if (new Date().getTime() > timeout) {
                   throw new SshConnection.CommandTimeoutException();
                }

                sleep(1000);

                if (System.nanoTime() - timeForce > 30000000L) {
                   timeForce = System.nanoTime();
                   // If the shell prompt is found later in the output than the upgrade's
                   // completion text, the upgrade is treated as done even without the marker; the
                   // prompt is resynced and reading stops.
                   if (rs.indexOf(str) > rs.indexOf("Upgrade of files is complete")) {
                      logInfo("\nUpgrade seems to have completed, but communications got corrupted\n");
                      syncPrompt();
                      break OUT;
                   }
                }
             }

             timeout = (new Date()).getTime() + timeout_ms;
          }

          // Only the first newline's position is kept, as firstLineLen; that many characters are
          // cut from the front of the result to drop the echoed command line.
          String chunk = this.ssh.shell().readAvailable();
          int idx = chunk.indexOf('\n');
          if (idx == -1) {
             line.append(chunk);
          } else {
             if (idx > 0) {
                line.append(new String(chunk.getBytes(), 0, idx - 1));
             }

             if (firstLine) {
                firstLineLen = idx;
                firstLine = false;
             }

             try {
                 line = new StringBuilder(new String(chunk.getBytes(), idx + 1, chunk.length() - idx - 1));
             } catch(Exception e) {
                logInfo("Issue Reading Upgrade Response: " + e);
                line = new StringBuilder();
             }
          } 

          recieved.append(chunk);
       } while ((rs = recieved.toString()).indexOf("<<cfguser>>") == -1);

       String last = line.toString();
       try {
           if(last.indexOf(str) >= 0){last.substring(0, last.indexOf(str));}
       } catch(Exception e) {
          logInfo("Issue Returning Upgrade Response: " + e);
       }
       // Markers are removed before the cut, so firstLineLen counts characters of marker-free
       // text.
       rs = recieved.toString().replaceAll("<<cfguser>>", "").substring(firstLineLen);
       // Cuts a trailing blank-line pair only when it begins within the final few characters of
       // the text.
       int end = rs.lastIndexOf("\r\n\r\n");
       if (end > rs.length() - 6) {
           rs = rs.substring(0, end);
       }
       
       return rs;
    }
    
    /**
     * Used by subclasses to end an action: completes with msg, or records CANCELED if a cancel was
     * requested.
     */
    protected final void reportResult(String msg) {
        if(!isCanceled()){
            controller.setProgress(100, msg);
            controller.complete();
        } else {
            controller.setProgress(100, "Action get Canceled");
            controller.setStatus(ExecutionResult.ResultStatus.CANCELED);
        }
    }
    
    protected final void disconnect() {
        try { ssh.close(); } catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns a warning text or null. Output of checkEol.sh shorter than 8 characters means no
     * warning. If that script fails, each entry of BuildInfo.UBUNTU_VERSIONS is grepped in
     * /etc/lsb-release, and any match clears the default warning.
     */
    private String checkEol() {
        sleep(100);
        String warning = null;
        try {
            syncPrompt();
            warning = runCommand("sudo /usr/sms/bin/checkEol.sh");
            // Reading the status also consumes it from the shell, so the next command starts
            // clean; its value is not checked on this path.
            readExitStatus();
            if(warning == null || warning.length() < 8) warning = null;
        } catch(Exception e) {
            logInfo("Problem checking for EOL: "+e);
            logInfo("SSH: " + ssh.describe());
            try {
                warning = " WARNING: Unsupported OS version, expected one of 22.04";
                for (String check : BuildInfo.UBUNTU_VERSIONS) {
                    syncPrompt();
                    runCommand("grep RELEASE /etc/lsb-release | grep " + check);
                    if (0 <= readExitStatus().indexOf("0")) {
                        warning = null;
                        break;
                    }
                }
            } catch(Exception e2) {
                logInfo("Problem checking for EOL: "+e2);
                logInfo("SSH: " + ssh.describe());                
            }
        }
        return warning;
    }
    
    /**
     * Two checks: a java process with -server in ps output, with exit status 0 and more than 10
     * characters; failing that, tascheck output containing "is running" after its first character.
     * A socket error closes the session and returns false.
     */
    protected final boolean isTasRunning() {
        try {
            // Synced twice, presumably to settle leftover output before parsing ps.
            syncPrompt();
            syncPrompt();
            String rs = runCommand("ps -efw | grep -server | grep java | grep -v grep");
            String n;
            if((n = readExitStatus()).contains("0") && rs.length() > 10 && rs.indexOf("-server") > 0){ return true; }
            else syncPrompt(); n = runCommand("tascheck");
            if (n.length() > 10 && n.indexOf("is running") > 0) return true;
            else return false;
        } catch(SocketException ex) {
           logInfo("SSH  Connection error: " + ssh.describe());
           disconnect();
        } catch(Exception e) {
            logInfo("Exception while checking for TAS: "+e);
            logInfo("SSH: " + ssh.describe());
        }
        return false;
    }
    
    /**
     * Waits up to ten minutes through waitForTasStart. If that fails without the failure text in
     * rs[0], it waits 5 s and re-checks the log marker, then the process. A missing confirmation
     * ends as OK_WITH_WARNINGS, not FAILED.
     */
    protected final void monitorStartup(){
        controller.setProgress(90, "Monitoring TAS startup (waiting up to 10 minutes):");
        String[] rs = new String[1];
        boolean b = waitForTasStart(rs);
        if (b) {
            controller.setProgress(99, "TAS started");
            return;
        } else {
            if (rs[0].indexOf("TAS startup failed") != -1) {
                controller.setProgress(100, "TAS didn't start");
                controller.setStatus(ExecutionResult.ResultStatus.OK_WITH_WARNINGS);
                return;
            }
        }
        if (!isCanceled()) {
            sleep(100);
        }
        if(!isCanceled()) {
            controller.setProgress(95, "Startup not confirmed, re-checking in 5 seconds...");
            sleep(5000);
        }
        if(!isCanceled()) {
            if (confirmTasStarted(rs)) {
                controller.setProgress(100, "TAS started");
                controller.complete();
            } else if (isTasRunning()) {
                controller.setProgress(100, "The TAS process is running, but it is not confirmed healthy\nCheck Run->Refresh");
                controller.setStatus(ExecutionResult.ResultStatus.OK_WITH_WARNINGS);
            } else {
                controller.setProgress(100, "TAS did not start");
                controller.setStatus(ExecutionResult.ResultStatus.OK_WITH_WARNINGS);
            }
        }
    }
    
    /**
     * output[0] receives the matched log line. True when the exit-status reply of the grep
     * contains 0.
     */
    protected final boolean confirmTasStarted(String[] output) {
        try {
            syncPrompt();
            syncPrompt();
            output[0] = runCommand("grep 'TAS started version' /usr/sms/data/tasoutput.txt | grep -v grep");
            if(-1 != runCommand("echo $?").indexOf("0")){ return true; }
            else return false;
        } catch(Exception e) {
            e.printStackTrace();
            logInfo("Exception while checking for TAS started: "+e);
            logInfo("SSH: " + ssh.describe());
        }
        return false;
    }
    
    /**
     * Standard command path: 15 s for the first output, then 30 s between chunks; see sendAndRead.
     */
    protected final String runCommand(String cmd) throws IOException {
        return sendAndRead(cmd, 15000L, false);
    }
    
    /**
     * Synchronized so commands from different threads cannot interleave on the one shell. Returns
     * the text between the echoed command and the prompt marker. It throws CommandTimeoutException
     * on silence and IOException when a password prompt appears. With logAll each complete output
     * line except the first, the echo, is logged as it arrives.
     */
    private synchronized String sendAndRead(String cmd, long timeout, boolean logAll) throws IOException {
        SshConnection.ShellChannel shell = ssh.shell();
        TasUpgrader rcvr = this;
        long x = 0;
        // Waits 250 ms, then drains anything already pending so old output cannot be mistaken for
        // this command's reply. Drains taking over 200 ms are logged.
        sleep(250);
        x = new Date().getTime() + 200;
        String buffered = "";
        while(shell.available() > 0) {
            buffered += shell.readAvailable();
            try { Thread.sleep(50); } catch(InterruptedException ie) { }
            if (new Date().getTime() > x) {
                rcvr.logInfo("Clearing Reciever took too long");
            }
        }
        rcvr.logInfo("Cleared out: " + buffered);
        
        StringBuilder line = new StringBuilder();
        boolean firstLine = true;
        
        shell.send(cmd);
        String response = "";
        StringBuilder data = new StringBuilder();
        x = new Date().getTime() + timeout;
        do{
            
            if(shell.available() <= 0) {
                if (new Date().getTime() > x) {
                    rcvr.logInfo("Command timedout: " + data);
                    throw new SshConnection.CommandTimeoutException();
                } else {
                    
                    try {Thread.sleep(50);} catch(InterruptedException ie) { }
                }
            } else {
            
            // Once data starts arriving, the allowed gap doubles; a 15 s timeout allows 30 s
            // between later chunks.
            x = new Date().getTime() + (timeout << 1);
            String chunk = shell.readAvailable();
            if(logAll){
                try {
                    int idx = chunk.indexOf('\n');
                    if (idx == -1) {
                        line.append(chunk);
                    } else {
                        if (idx > 0) line.append(new String(chunk.getBytes(), 0, idx-1));

                        if (firstLine) {
                            firstLine = false;
                        } else {
                            if(logAll) rcvr.logInfo(line.toString().replaceAll("<<cfguser>>", ""));
                        }
                        try {
                            line = new StringBuilder(new String(chunk.getBytes(), idx + 1, chunk.length() - idx - 1));
                        } catch(Exception e) {
                            rcvr.logInfo("Issue Reading Response: " + e);
                            line = new StringBuilder();
                        }
                    } 
                } catch(Exception e){
                    rcvr.logInfo("Issue Reading Response: " + e);
                    line = new StringBuilder();
                }
            }
            data.append(chunk);
            
            response = data.toString();
            
            // A password prompt also ends reading, since the command would otherwise block until
            // timeout.
            if (isPasswordPrompt(response) || response.indexOf("<<cfguser>>") >= 0) {
                break;
            }
            }
        } while(true);
        
        if (isPasswordPrompt(response)) {
            logExchange(cmd, response);
            // Cancels the waiting sudo prompt before throwing, so the shell is not left waiting
            // for a password.
            shell.cancelCommand();
            throw new IOException("\nCommand not supported by TAS, you may need to restart TAS Manager");
        }

        int end;
        // When the marker lies past the echoed command, both are cut off. With a reply of "echo
        // $?\n0\n<<cfguser>>", end is 10, greater than 7, so the result is substring(8, 10) =
        // "0\n".
        if((end = response.indexOf("<<cfguser>>")) > cmd.length()) response = response.substring(cmd.length()+1, end);
        else response = response.substring(0, end);
        logExchange(cmd, response);
        return response;        
    }
    
    /**
     * Looks for a line starting with a login or sudo password prompt.
     */
    private static boolean isPasswordPrompt(String rsp) {
        if (rsp.indexOf("\nPassword:") >= 0 || rsp.indexOf("\n[sudo]") >= 0) return true;
        return false;
    }

    private void resetConnection() {
        try { ssh.shell().reset(); } catch(Exception e) {  logInfo(e.toString()); logInfo("SSH: " + ssh.describe()); }
    }
    
    /**
     * Uses sendAndRead with a 90 s limit and line logging, since tasstop may take a while. Force
     * adds "-force".
     */
    protected final int stopTasProcess(boolean force){
        try {
            syncPrompt();
            String out;
            String cmd;
            cmd = "tasstop";
            if(force) cmd += " -force ";
            out = sendAndRead(cmd, 90000L, true);
            if(-1 != out.indexOf("Shutdown initiated")){ logInfo("TAS Shutdown initiated: \n" + out); return 0; }
            else if(-1 != ssh.shell().sendCommand("echo $?").indexOf("2")){ logInfo("TAS Shutdown warning: \n" + out); return 1; }
            else { logError("Failed to stop TAS: " + out); return -1;}
        } catch(Exception e) {
            logError("Problem stopping TAS: "+e);
            logInfo("Problem stopping TAS: "+e);
            logInfo("SSH: " + ssh.describe());
        }
        return -1;
    }
    
    /**
     * An already running process counts as success without issuing a start. Otherwise success
     * requires "Starting TAS" in the start script's output.
     */
    protected final boolean startTas() {
        try {
            if(isTasRunning()) return true;
            syncPrompt();
            String rs = runCommand("sudo /usr/sms/bin/sms_server.sh start mgr");
            if(-1 != rs.indexOf("Starting TAS")) {return true;}
            else {
                logError("Failed to start TAS: " + rs); 
            }
        } catch(Exception e) {
            logError("Problem starting TAS: "+e);
            logInfo("SSH: " + ssh.describe());           
        }
        return false;
    }
    
    /**
     * Returns the first 10000 lines of the TAS output log, or a fixed message on failure;
     * waitForTasStart compares lengths of successive reads.
     */
    private String readTasOutput() {
        try {
            syncPrompt();
            return runCommand("head -n 10000 /usr/sms/data/tasoutput.txt");
        } catch(Exception e) {
            e.printStackTrace();
            logInfo("Exception while checking for TAS output: "+e);
            logInfo("SSH: " + ssh.describe());
        }
        return "Unable to retrieve tasoutput.txt";
    }
    
    /**
     * Two phases share one 10-minute deadline. First it waits for "CHECKING" in the log, falling
     * back after 5 s to a process check. Then it waits for "TAS started version" or "TAS startup
     * failed", refreshing a snapshot of the log every 5 s. Text added after the last snapshot is
     * logged before returning.
     */
    private boolean waitForTasStart(String[] output) {
        output[0] = "Nothing";
        try {
            String rs;
            if(isTasRunning()) {
                rs = ssh.shell().sendCommand("set tmp");
                syncPrompt();
            }
            else  {
                output[0] = "TAS startup was not initiated";
                return false;
            }
            long x = System.currentTimeMillis() + 600000;
            long y = System.currentTimeMillis() + 5000;
            boolean checking = true;
            while(checking && System.currentTimeMillis() < x){
                syncPrompt();
                rs = runCommand("grep 'CHECKING' /usr/sms/data/tasoutput.txt");
                // Each grep's result is read from the following "echo $?"; a reply containing 0
                // means the line was found.
                if(-1 != runCommand("echo $?").indexOf("0")) { logError("TAS is starting up");  checking = false; continue;}
                else if (System.currentTimeMillis() > y) {
                    if(isTasRunning()) {logError("TAS is starting up"); checking = false; continue;}
                    else {logError("TAS failed to start"); break;}
                }
            }
            if(checking) {logError("Timedout waiting for confirmation TAS was starting"); return false;}
            String log = readTasOutput();
            checking = true;
            y = System.currentTimeMillis() + 5000;
            while(checking && System.currentTimeMillis() < x){
                syncPrompt();
                rs = runCommand("grep 'TAS started version' /usr/sms/data/tasoutput.txt | grep -v grep");
                if(-1 != runCommand("echo $?").indexOf("0")) { logError("TAS is started"); checking = false; continue;}
                else {
                    // An explicit failure line ends phase two at once with checking still true.
                    rs = runCommand("grep 'TAS startup failed' /usr/sms/data/tasoutput.txt");
                    if(-1 != runCommand("echo $?").indexOf("0")) {
                        logError("TAS failed to start");                             
                        break;
                    }
                    if (System.currentTimeMillis() > y) {
                        y = System.currentTimeMillis() + 5000;
                        rs = readTasOutput();
                        log = rs;
                    }
                }
            }
            rs = readTasOutput();
            // Logs only the part of the log newer than the last snapshot, assuming the file only
            // grew.
            if (rs.length() > log.length()) {
                logError(rs.substring(log.length()));
            }
            // A started line is still followed by a process check, so both must agree for true.
            if(checking) {logError("TAS is not confirmed started"); return false;}
            if (isTasRunning()) return true;
            return false;
        } catch(SshConnection.CommandTimeoutException e) {
            resetConnection();
            output[0] = "Timedout";
            logInfo("Timedout");
            logError("Timedout waiting for TAS startup indication, it may have still started...");
            return false;
        }catch(Exception e) {
            resetConnection();
            logInfo("Exception while checking for TAS started: "+e);
            logInfo("SSH: " + ssh.describe());
        }
        return false;
    }
    
    /**
     * Runs the backup script with a 15-minute limit, logging each line. Without the completion
     * text, an exit status containing 0 counts as partial success; any other status is translated
     * through ExitCodes.messages.
     */
    private boolean performBackup(boolean backupImages) {
        boolean success = false;
        String rsp = null;
        String opt = backupImages ? "y" : "n";
        try {
           syncPrompt();
          String cmd = "sudo /usr/sms/bin/.backup.sh  a " + opt;
            rsp = sendAndRead(cmd, 900000L, true);
            String str = rsp;
            if(str == null) {
                str = "------Error during backup-------";
            }
            if(-1 == str.indexOf("TAS backup is complete: /usr/sms/TAS.bck")) {
                syncPrompt();
                rsp = runCommand("echo $?");
                if (-1 != rsp.indexOf("0")) {
                    logInfo("Backup partially succeeded");
                    success = true;
                } else logInfo("Backup failed: " + ExitCodes.lookupMessage(ExitCodes.messages, rsp) );
            } else {
                int idx;
                int idx_end;
                // Extracts the saved file name: 31 is the length of "Saved to
                // /usr/sms/data/backups/", so "Saved to /usr/sms/data/backups/x.bck" logs "x.bck".
                if((idx = str.indexOf("Saved to /usr/sms/data/backups/")) != -1){
                    if ( (idx_end = (str = str.substring(idx + 31)).indexOf(".bck")) != -1  ) {
                            logInfo("Copy saved on Landslide Manager: "+str.substring(0,idx_end + 4));
                    }
                }
                str = "-------Backup complete-----";
                success = true;
            }
            logInfo(str);
        } catch(SshConnection.CommandTimeoutException e) {
            logInfo("Backup timedout, it may have still saved copy on Landslide Manager");
        } catch(Exception e) {
            logInfo("Exception during backup: "+e);
        }

        return success;        
    }
    
    /**
     * An interrupt ends the wait early and is otherwise ignored.
     */
    static void sleep(int msec) {
        try { Thread.sleep(msec); } catch(InterruptedException e) {}
    }
    

    /**
     * Realigns the reader with the prompt: it echoes a fresh marker and checks it comes back. If
     * not, it sends an empty line with a 2 s limit, and a second one after 1 s if the first reply
     * was not blank.
     */
    protected final void syncPrompt() throws IOException {
       sleep(100);
       // Markers cycle _clear0_ to _clear9_: the counter is post-incremented and reset to 0 once
       // it passes 9.
       String marker = "_clear" + (clearCounter++) + "_";

       if (clearCounter > 9) clearCounter = 0;

       String rs = runCommand("echo " + marker);
       if (rs == null || !rs.trim().contains(marker)) {
            sleep(200);
            // logAll is true here, so the recovery output is logged line by line.
            rs = sendAndRead("", 2000, true);

            if (rs == null || rs.trim().length() > 0) {
                sleep(1000);
                sendAndRead("", 2000, true);
            }
       }

       
    }


    /**
     * Returns the last non-blank line of the "echo $?" reply, which is the status value itself.
     */
    final String readExitStatus() throws IOException {
       return lastNonEmptyLine(this.ssh.shell().sendCommand("echo $?"));
    }

    /**
     * Splits on carriage returns and scans from the end. "echo $?\r\n0\r\n" splits into "echo $?",
     * "\n0" and "\n"; the last trims to empty, so "0" from index 1 is returned and logged. An
     * input of only blank lines yields "".
     */
    private String lastNonEmptyLine(String s) {
       String[] lines;
       int count = (lines = s.split("\\r")).length;

       String x = "";
       for(int i = count - 1; i >= 0; --i) {
          x = lines[i].trim();
          if (x.length() > 0) {
              if (i > 0) {
                  this.logInfo("Parse Results chose line: " + i + " from: " + s);
              }

              return x;
          }
       }

       return x;
    }

    /**
     * Records one command and its reply in both the private log and the controller log.
     */
    protected final void logExchange(String send, String rcvd) {
        log.println("SENT: " + send + "\n" + "RSP: "+rcvd);
        controller.log("SENT: " + send + "\n" + "RSP: "+rcvd+"\n");
    }
    
    protected final void logInfo(String msg){
        log.println(msg);
        controller.log(msg+"\n");
    }
    
    /**
     * Identical to logInfo; the two names only separate call sites.
     */
    protected final void logError(String msg) {
        log.println(msg);
        controller.log(msg+"\n");
    }
    
     
    
    /**
     * Maps a script's numeric exit code to text by array index; messages lists the backup script's
     * codes.
     */
    static final class ExitCodes {
        public final static String[] messages = {"Success", "Permissions Error", "Argument Error", "Database Backup Error", "Another Backup/Restore In Progress", "MySql Issue"};
        
        static {
            String[] restore_messages = {"Success", "Permissions Error", "Argument Error", "Code Error", "Invalid Backup File", "Reset Database Failed", "Update Database Failed", "XML Library Failed"};
            String[] password_messages = {"Success", "Permissions Error", "Password Confirmation Error", "MySql Password Change Failed"};
            String[] mysqladmin_messages = {"Success", "TAS Must Be Stopped", "Old Password Does Not Match", "Password Confirmation Error", "MySql Password Change Failed"};
        }
                
        /**
         * "3" gives "Database Backup Error". A code past the array end, such as "9", makes the
         * index throw, which is caught and yields "Code: 9". Unparseable text yields "Code: " with
         * Integer.MIN_VALUE.
         */
        public static String lookupMessage(String[] msgs, String exitCode) {
            int idx = Integer.MIN_VALUE;
            try {
                if ((idx = Integer.parseInt(exitCode.trim())) >= 0 || idx < msgs.length) return msgs[idx];
            } catch(Exception e) {
                
            }
            return "Code: " + idx;
        }
    }

    /**
     * Wraps a remote directory path; toString returns the path.
     */
    public static final class UpgradeDir {
        protected final String path;

        protected UpgradeDir(String path) {
            this.path = path;
        }

        @Override
        public final String toString() {
            return path;
        }
    }
}
