/*
 * Runs a server backup on a background thread. It zips the master folder into the backup folder,
 * reports progress to the console and to permitted players, can upload the result over FTP, and
 * deletes the oldest backups above a configured count. All state is static and shared: backingUp
 * is the cancel flag that every step of the walk checks, and running marks a job in progress for
 * the timer. Zipping walks the tree through addFolderToZip and addFileToZip, which call each
 * other, and it throttles itself when server TPS falls below the value captured at start.
 */
package me.priveren.EasyBackup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.priveren.EasyBackup.External.FTPUploader;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Backup {
	
	/**
	 * Cleared by cancel and at the end of a run; once false, folderSize returns 0, isExempt
	 * returns true and the zip methods return early, so the walk winds down.
	 */
	private static volatile boolean backingUp = false;
	/**
	 * Stays true after a cancel until the thread finishes, so the timer cannot start a second job
	 * while a cancelled one is still unwinding.
	 */
	private static volatile boolean running = false;
	private static boolean timerTrue = false;
	private static Thread thread = null;
	
	//progress variables
	private static int percent = 0;
	private static int lastPercent = -1;
	private static int lastSent = -1;
	/**
	 * Baseline TPS taken when a backup starts; the slowdown logic compares live TPS against it.
	 */
	private static double tps = 20.0;
	private static double lastTPS = 20.0;
	private static boolean catchup = false;
	/**
	 * Milliseconds to spin before each file while in catch-up mode.
	 */
	private static long delayWait = 0;
	private static FTPUploader ftp;
	
	/**
	 * The timerTrue guard registers the repeating task only once; it first runs after 1000 ticks
	 * and then every 1000 ticks.
	 */
	public static void startTimer() {
		if (!timerTrue) {
			timerTrue = true;
			new BukkitRunnable() {
				public void run() {
					if (!running && BackupSchedule.isTime()) {
						backup(false, null);
					}
				}
			}.runTaskTimer(EasyBackup.getPlugin(), 1000, 1000);
		}
	}
	
	public static boolean isBackingUp() {
		return running;
	}
	
	/**
	 * Returns the started message at once while the work runs on the new thread. restore switches
	 * to the restore name and reports to Restore instead of uploading; a non-null nameOverride
	 * replaces the whole name except the extension.
	 */
	public static String backup(boolean restore, String nameOverride) {
		backingUp = true;
		running = true;
		tps = Lag.getTPS();
		thread = new Thread() {
			 
			private long size = 0;
			private long savedBytes = 0;
			
			public void run() {
				try {
					Bukkit.getConsoleSender().sendMessage(EasyBackup.getMessage("startFrom") + EasyBackup.getMasterFolder().getAbsolutePath());
					Bukkit.getConsoleSender().sendMessage(EasyBackup.getMessage("savingTo") + EasyBackup.getBackupFolder().getAbsolutePath());
					// Total size is measured before zipping, so updatePercent has a denominator.
					size = folderSize(EasyBackup.getMasterFolder());
					
					String path = null;
					
					if (backingUp) {
						String fileName = EasyBackup.getConfiguration().getString("name");
						
						if (restore) {
							fileName = EasyBackup.getMessage("restore.backupName");
						}
						
						String timeName = getTime();
						String fileLess = "";
						
						// A name without %time% gets the time text appended with no separator
						// between them.
						if (fileName.contains("%time%")) {
							fileLess = fileName.replace("%time%", timeName);
						}
						else {
							fileLess = fileName + timeName;
						}
						
						if (nameOverride != null) {
							fileLess = nameOverride;
						}
						
						path = EasyBackup.getBackupFolder().getAbsolutePath() + "/" + fileLess + "." + EasyBackup.getConfiguration().getString("extension");
						zipFolder(EasyBackup.getMasterFolder().getAbsolutePath(), path);
						
						updatePercent(size, savedBytes);
					}
					
					// After a cancel the partial zip is removed, neither announced nor uploaded.
					if (backingUp) {
						msgAdmins(EasyBackup.getMessage("backupSaved"));
					}
					else if (path != null) {
						new File(path).delete();
					}
					
					if (restore) {
						if (Restore.getInstance() != null) {
							if (backingUp) {
								Restore.getInstance().backupSuccess();
							}
							else {
								Restore.getInstance().backupFailed();
							}
						}
					}
					else if (backingUp && path != null && EasyBackup.getConfiguration().getBoolean("ftp.enable")) {
						ftp = new FTPUploader();
						ftp.uploadFile(new File(path));
					}
				}
				catch (Exception e) {
					if (backingUp) {
						e.printStackTrace();
						msgAdmins(EasyBackup.getMessage("failedToSaveBk"));
						
						if (restore) {
							if (Restore.getInstance() != null) {
								Restore.getInstance().backupFailed();
							}
						}
					}
				}
				
				// Caps pruning at 1000 passes, so the loop ends even when deletes keep failing and
				// the count never drops.
				int i = 0;
				if (backingUp && !restore && EasyBackup.getConfiguration().getInt("maxBackupsBeforeErase") >= 1) {
					// Counts every entry in the backup folder and deletes the one with the oldest
					// lastModified on each pass; with a limit of 3 and 5 entries, two passes run.
					while (i < 1000 && EasyBackup.getBackupFolder().list().length > EasyBackup.getConfiguration().getInt("maxBackupsBeforeErase")) {
						i++;
						
						File oldest = null;
						for (File file : EasyBackup.getBackupFolder().listFiles()) { 
						    if (oldest == null) {
						    	oldest = file;
						    }
						    else {
						    	if (file.lastModified() < oldest.lastModified()) {
						    		oldest = file;
						    	}
						    }   
						}
						
						if (oldest != null) {
							try {
							    oldest.delete();
							} 
							catch (Exception e) {
							    e.printStackTrace();
							}
						}
					}
				}
				
				// Both flags are cleared only here, after pruning, which lets the timer start
				// again.
				backingUp = false;
				running = false;
			}
			
			private long folderSize(File folder) {
				
				if (!backingUp) {
					return 0;
				}
				
				long length = 0;
				
				if (folder == null || folder.listFiles() == null) {
					return length;
				}
				// Skips the backup folder itself, matched by suffix after backslashes become
				// slashes, so backups are never counted.
				if (folder.getAbsolutePath().replace("\\", "/").endsWith(EasyBackup.getBackupFolderStr()) || isExempt(folder.getAbsolutePath())) {
					return length;
				}
				
				for (File file : folder.listFiles()) {
					if (!backingUp) {
						return 0;
					}
					
					if (isExempt(file.getAbsolutePath())) {
						continue;
					}
					
				    if (file.isFile()) {
				    	length += file.length();
				    }
				    else {
				    	length += folderSize(file);
				    }
				}
				return length;
			}
			
			private String getTime() {
				Calendar calendar = Calendar.getInstance();
				long currentTimeInMilliSeconds=System.currentTimeMillis();
				calendar.setTimeInMillis(currentTimeInMilliSeconds);
				
				// Builds the month abbreviation, day and year, then hours-minutes-seconds joined
				// by dashes rather than colons.
				return month(calendar.get(Calendar.MONTH)) + " " + calendar.get(Calendar.DAY_OF_MONTH) + ", " + calendar.get(Calendar.YEAR) + " " + new SimpleDateFormat("HH-mm-ss").format(new Date(currentTimeInMilliSeconds));
			} 

			private String month(int month) {
				String monthStr = "null";
				
				String[] months = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
				
				// A month outside 0-11 yields the text "null".
				if (month >= 0 && month <= 11) {
					monthStr = months[month];
				}
				
				return monthStr;
			} 
	
			public void zipFolder(String folder, String output) throws IOException {
				
				if (!backingUp) {
					return;
				}
				
			    ZipOutputStream zipFile = null;
			    FileOutputStream fileWriter = null;
			    String outputPath = output;
		
			    fileWriter = new FileOutputStream(outputPath);
			    zipFile = new ZipOutputStream(fileWriter);
			    
			    // Maps the configured 1-10 onto levels 0-9 and clamps the result; 10 gives 9, and
			    // 0 or any negative value gives 0.
			    int i = EasyBackup.getConfiguration().getInt("compressionLevel_1-10") - 1;
			    
			    if (i < 0) {
			    	i = 0;
			    }
			    else if (i > 9) {
			    	i = 9;
			    }
			    
			    zipFile.setLevel(i);
			    
			    // An empty path makes the top folder's own name the root of every entry.
			    addFolderToZip("", folder, zipFile);
		
			    zipFile.flush();
			    // Closing writes the zip's central directory; without it the archive cannot be
			    // read.
			    zipFile.close(); 
			}
	
			private void addFileToZip(String path, String srcFile, ZipOutputStream zip) {
				
				// Restore backups never throttle.
				if (EasyBackup.getConfiguration().getBoolean("slowdownWhenServerLags") && !restore) {
					if (catchup) {
						// With a baseline of 20, slowdown starts below 18.5, each further drop of
						// more than 0.05 adds 5 ms, and it ends once TPS rises above 19.
						if (Lag.getTPS() > tps - 1.0) {
							catchup = false;
							delayWait = 0;
							if (EasyBackup.getConfiguration().getBoolean("showSlowdownMessage")) {
								msgAdmins(EasyBackup.getMessage("speedUp"));
							}
						}
						else if (Lag.getTPS() < lastTPS - .05) {
							delayWait += 5;
							lastTPS = Lag.getTPS();
						}
					}
					else if (Lag.getTPS() < tps - 1.5) {
						catchup = true;
						lastTPS = Lag.getTPS();
						delayWait = 5;
						if (EasyBackup.getConfiguration().getBoolean("showSlowdownMessage")) {
							msgAdmins(EasyBackup.getMessage("slowDown"));
						}
					}
					
					if (catchup) {
						long time = System.currentTimeMillis();
						// The busy-wait spins this backup thread, not the server thread.
						while (System.currentTimeMillis() - time <= delayWait) {}
					}
				}
				
				if (!backingUp) {
					return;
				}
				
				if (EasyBackup.getConfiguration().getBoolean("debug")) {
					Bukkit.getConsoleSender().sendMessage(EasyBackup.getMessage("debug.zipping")  + srcFile);
				}
				
				try {
					final int BUFFER = 1024;
					// The backup folder test uses contains on the entry path, so anything whose
					// path includes that folder string is skipped.
					if (!path.contains(EasyBackup.getBackupFolderStr()) && !isExempt(path) && !isExempt(srcFile)) {
						File folder = new File(srcFile);
						
						// Only files add to savedBytes; directories add 0.
						savedBytes += folder.isFile() ? folder.length() : 0;
						
						updatePercent(size, savedBytes);
						
						if (folder.isDirectory()) {
							addFolderToZip(path, srcFile, zip);
						}
						else {
							byte[] buf = new byte[BUFFER];
							int len;
							FileInputStream in = new FileInputStream(srcFile);
							try {
								// The entry name is the parent path plus the file name; a file
								// a.txt directly in folder "server" becomes "server/a.txt".
								zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
								while ((len = in.read(buf)) > 0) {
									zip.write(buf, 0, len);
								}
							}
							finally {
								in.close();
							}
						}
					}
				}
				catch (Exception e) {
					// A failure on one file is logged and the walk goes on with the rest.
					Bukkit.getConsoleSender().sendMessage(EasyBackup.getMessage("failedToZipFile") + srcFile);
				}
			}
		
			private void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) {
				
				if (!backingUp) {
					return;
				}
				
				if (!path.endsWith(EasyBackup.getBackupFolderStr()) && !isExempt(path)) {
					
					if (EasyBackup.getConfiguration().getBoolean("debug")) {
						Bukkit.getConsoleSender().sendMessage(EasyBackup.getMessage("debug.zippingFolder")  + srcFolder);
					}
					
					try {
						File folder = new File(srcFolder);
						
						updatePercent(size, savedBytes);
			            
			            // folder.list() is null for a folder that cannot be listed; looping over
			            // null throws, and the catch below logs it.
			            for (String fileName : folder.list()) {
			                if (path.equals("")) {
			                	addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip);
			                }
			                else {
			                	addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
			                }
			            }
					}
					catch (Exception e) {
						Bukkit.getConsoleSender().sendMessage(EasyBackup.getMessage("failedToZipFolder") + srcFolder); 
					}
				}
			}
			
			// Matching is a case-insensitive suffix test, so an entry "logs" also exempts a path
			// ending in "old_logs".
			private boolean isExempt(String path) {
				
				if (!backingUp) {
					return true;
				}
				
				path = path.toLowerCase();
				
				List<String> exemptFolders = EasyBackup.getConfiguration().getStringList("exemptFolders");
				
				for (String s : exemptFolders) {
					if (path.endsWith(s.toLowerCase())) {
						return true;
					}
				}
				return false;
			}
		};
		thread.start();
		return EasyBackup.getMessage("backupStarted");
	}
	
	protected static void updatePercent(long size, long savedBytes) {
		// A size of 0 makes 0/0.0 NaN, which casts to 0.
		percent = (int) ((savedBytes / (double) size) * 100);
		
		if (percent != lastPercent) {
			
			// Sends a message on every multiple of ten, or when more than ten points have passed
			// since the last one sent; from 10 a jump to 23 is sent.
			if (percent % 10 == 0 || percent - lastSent > 10) {
				
				long mb = savedBytes / 1024 / 1024;
				long totalMb = size / 1024 / 1024;
				
				// Files can grow after folderSize measured them, so savedBytes can pass the
				// total.
				if (mb > totalMb) {
					mb = totalMb;
				}
				
				msgAdmins(EasyBackup.getMessage("savedPercent").replace("%percent%", percent + "").replace("%mb%", mb + "").replace("%totalmb%", totalMb + ""));
				lastSent = percent;
			}
			lastPercent = percent;
		}
	}

	/**
	 * Always logs to the console; players with the permission also get the message unless
	 * notifyAdmins is false, and it defaults to true.
	 */
	public static void msgAdmins(String msg) {
		Bukkit.getConsoleSender().sendMessage(msg);
		if (EasyBackup.getConfiguration().getBoolean("notifyAdmins", true)) {
			for (World world : Bukkit.getWorlds()) {
				for (Player player : world.getPlayers()) {
					if (player.hasPermission("EasyBackup.backup")) {
						player.sendMessage(msg);
					}
				}
			}
		}
	}
	
	/**
	 * Only sets the flag and cancels a running FTP upload. The thread notices the flag at its next
	 * check and then deletes the partial zip.
	 */
	public static String cancel() {
		backingUp = false;
		if (ftp != null) {
			ftp.cancel();
		}
		return EasyBackup.getMessage("canceledBk");
	}
	
	public static int getPercent() {
		return percent;
	}
}
