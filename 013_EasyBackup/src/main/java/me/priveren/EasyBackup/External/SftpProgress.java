/*
 * Receives JSch's SFTP upload callbacks, adds up the bytes sent and reports each change in whole
 * percent: changes at multiples of 5 and at 1 go to admins, and the rest go only to the console.
 * Once cancel() is called, the next count returns false, which tells JSch to stop the transfer.
 */
package me.priveren.EasyBackup.External;

import com.jcraft.jsch.SftpProgressMonitor;

import me.priveren.EasyBackup.Backup;
import me.priveren.EasyBackup.EasyBackup;

import org.bukkit.Bukkit;

/**
 * Reports SFTP upload progress as the FTP listener does, and stops the upload after cancel().
 */
public class SftpProgress implements SftpProgressMonitor {
	private final long size;
	private long transferred = 0;
	private int previous = -1;
	private volatile boolean canceled = false;

	public SftpProgress(long size) {
		// Floored at 1, so an empty file cannot cause a division by zero in count.
		this.size = Math.max(size, 1);
	}

	public void init(int op, String src, String dest, long max) {
	}

	public boolean count(long count) {
		transferred += count;
		// For example, 2,500 of 10,000 bytes gives 25, a multiple of 5, so admins see it; 2,600
		// bytes gives 26, which goes to the console only.
		int percent = (int) ((transferred * 100) / size);
		if (percent != previous) {
			previous = percent;
			if (percent % 5 == 0 || percent == 1)
				Backup.msgAdmins(EasyBackup.getMessage("ftp.percent") + percent + "%");
			else //Console only
				Bukkit.getConsoleSender().sendMessage(EasyBackup.getMessage("ftp.percent") + percent + "%");
		}
		// canceled is volatile because cancel() may run on another thread than the upload.
		return !canceled;
	}

	public void end() {
	}

	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}
}
