/*
 * Loads the plugin's two YAML files, config.yml and language.yml, from the plugin data folder into
 * the shared EasyBackup state, creating either file with a full set of defaults when it is absent.
 * When a file already exists, it is patched instead: missing groups of keys are added and keys
 * from older layouts are removed or replaced, so user edits survive. Both files are written back
 * after every load. createConfigs must run before anything reads EasyBackup's configuration,
 * language or backup folder, and reloadConfigs repeats it and then rebuilds the backup schedule.
 */
package me.priveren.EasyBackup;

import java.io.File;
import java.util.ArrayList;

import lombok.SneakyThrows;

import org.bukkit.configuration.file.YamlConfiguration;

public class Configs {
	
	/**
	 * Stores the data folder in EasyBackup first, because config() and language() both build their
	 * File objects from getPluginFolder() and would get whatever value was set before otherwise.
	 */
	public static void createConfigs(){
		EasyBackup.setPluginFolder(EasyBackup.getPlugin().getDataFolder());
		// The folder has to exist before config() and language() call createNewFile inside it.
		if (!EasyBackup.getPluginFolder().exists()){
			try{
				EasyBackup.getPluginFolder().mkdir();
			}catch(Exception e){
				//If we can't create folders, let the program crash.
				throw e;
			}
		}
			   
		// Config is loaded before language; each one replaces its own EasyBackup fields and
		// neither reads the other's.
		config();
		language();
	}
	
	/**
	 * Re-reads both files from disk into new configuration objects, so edits made to the YAML
	 * files since start-up take effect.
	 */
	public static void reloadConfigs(){
		createConfigs();
		// The schedule is rebuilt only after createConfigs has replaced the configuration objects.
		BackupSchedule.createSchedule();
	}
	
	/**
	 * Lombok's SneakyThrows lets the checked IOException and InvalidConfigurationException from
	 * createNewFile, load and save escape without a throws clause, so a malformed language.yml
	 * aborts the whole load.
	 */
	@SneakyThrows
	private static void language() {
		EasyBackup.setLanguageFile(new File(EasyBackup.getPluginFolder(), "language.yml"));
		// A new empty YamlConfiguration on each call means a reload never keeps keys from the
		// previous in-memory copy.
		EasyBackup.setLanguage(new YamlConfiguration());
		// existed records whether the file was there before this call, which chooses between
		// writing every default and patching an old file.
		boolean existed = true;
		if (!EasyBackup.getLanguageFile().exists()) {
			EasyBackup.getLanguageFile().createNewFile();
			existed = false;
		}
		// A file that was just created is empty, so loading it gives a configuration with no keys.
		EasyBackup.getLanguage().load(EasyBackup.getLanguageFile());

		// Fresh file: every message key is written with its default text.
		if (existed == false) {
			EasyBackup.getLanguage().set("noPerm", "&4You do not have permission to do /backup.");
			EasyBackup.getLanguage().set("help.1", "&b&lUsage:");
			EasyBackup.getLanguage().set("help.2", "&a/backup create &7-&e Creates backup");
			EasyBackup.getLanguage().set("help.3", "&a/backup cancel &7-&e Cancels any backup in progress");
			EasyBackup.getLanguage().set("help.4", "&a/backup info &7-&e Check if a backup is in progress and get other info");
			EasyBackup.getLanguage().set("help.5", "&a/backup reload &7-&e Reloads the config");
			EasyBackup.getLanguage().set("help.6", "&a/backup restore <backup> &7-&e Restores a backup");
			EasyBackup.getLanguage().set("restore.info", "&cRestoring a backup can fail, so a backup will be made before attempting to restore. ONLY the files in the backup you are restoring will be restored. Any new files, or exempt files will be removed.");
			EasyBackup.getLanguage().set("restore.choose", "&6Backups you can restore: &7");
			EasyBackup.getLanguage().set("restore.noBackups", "&cThere are no backups in your backup folder.");
			EasyBackup.getLanguage().set("restore.currentcolor", "&7");
			EasyBackup.getLanguage().set("restore.noExist", "&cThat backup file does not exist.");
			EasyBackup.getLanguage().set("restore.backupInProgress", "&cA backup is currently in progress.");
			EasyBackup.getLanguage().set("restore.restoreInProgress", "&cRestore already in progress");
			// The %time% token is stored as written; nothing in this method replaces it.
			EasyBackup.getLanguage().set("restore.backupName", "RestoreBackup_%time%");
			EasyBackup.getLanguage().set("restore.failed", "&cFailed to restore backup.");
			EasyBackup.getLanguage().set("restore.begin", "&aRestoring!");
			EasyBackup.getLanguage().set("restore.backupComplete", "&aRestore backup complete, stopping server in 30 seconds to complete the restore. Do not start the server until restoring is complete! When the file 'restore_log.txt' appears in your server folder, the restore process has completed.");
			EasyBackup.getLanguage().set("restore.restoreInProgressAll", "&cA restore process is in progress. EasyBackup commands disabled. DO NOT RESTART YOUR SERVER WHILE RESTORING.");
			// Info
			EasyBackup.getLanguage().set("info.backupSchedule", "&6Backup schedule: &7");
			EasyBackup.getLanguage().set("info.delay", "&6Backup Delay (Hours): &7");
			EasyBackup.getLanguage().set("info.maxbk", "&6Max backups: &7");
			EasyBackup.getLanguage().set("info.backingup", "&6Backing up: &7");
			EasyBackup.getLanguage().set("info.percent", "&6Backup percent: &7");
			EasyBackup.getLanguage().set("info.compression", "&6Compression: &7");
			EasyBackup.getLanguage().set("info.current", "&6Current files in backup folder:");
			EasyBackup.getLanguage().set("info.currentcolor", "&7");
			// Misc
			EasyBackup.getLanguage().set("noCancel", "&cThere is no backup to cancel.");
			EasyBackup.getLanguage().set("inProgress", "&cA backup is in already progress.");
			EasyBackup.getLanguage().set("reloaded", "&aConfig reloaded.");
			EasyBackup.getLanguage().set("failedReload", "&cFAILED TO RELOAD CONFIG - Error message sent to console.");
			EasyBackup.getLanguage().set("startFrom", "&6[EasyBackup] &fStarting server backup from: ");
			EasyBackup.getLanguage().set("savingTo", "&6[EasyBackup] &fSaving to: ");
			EasyBackup.getLanguage().set("backupSaved", "&6[EasyBackup] &fBackup saved!");
			//Zip stuff
			EasyBackup.getLanguage().set("failedToSaveBk","&6[EasyBackup] &cFAILED TO SAVE BACKUP!");
			EasyBackup.getLanguage().set("debug.zipping","&6[EasyBackup] &fZipping file: &7");
			EasyBackup.getLanguage().set("debug.zippingFolder","&6[EasyBackup] &fZipping folder: &7");
			EasyBackup.getLanguage().set("failedToZipFile","&6[EasyBackup] &cFAILED TO ZIP FILE: &7");
			EasyBackup.getLanguage().set("failedToZipFolder","&6[EasyBackup] &cFAILED TO ZIP FOLDER: &7");
			// BACKUP
			EasyBackup.getLanguage().set("backupStarted", "&aBackup started.");
			EasyBackup.getLanguage().set("savedPercent", "&6[EasyBackup] &9Backup: &7%percent%% %mb% / %totalmb% mb saved.");
			EasyBackup.getLanguage().set("canceledBk", "&aCanceled backup.");
			//Slowdown
			EasyBackup.getLanguage().set("slowDown","&6[EasyBackup] &cBackup slowing down since server is lagging.");
			EasyBackup.getLanguage().set("speedUp","&6[EasyBackup] &fBackup has returned back to max speed.");
			EasyBackup.getLanguage().set("noInGameCommands", "&cIn game commands have been disabed by the EasyBackup config.");
			//FTP
			EasyBackup.getLanguage().set("ftp.start","&6Starting FTP upload.");
			EasyBackup.getLanguage().set("ftp.folder","&6Created FTP folder.");
			EasyBackup.getLanguage().set("ftp.finished","&6Finished FTP upload!");
			EasyBackup.getLanguage().set("ftp.failed","&cFTP UPLOAD FAILED!");
			EasyBackup.getLanguage().set("ftp.loginFailed","&cFTP LOGIN FAILED.");
			EasyBackup.getLanguage().set("ftp.login","&6Logged into FTP server.");
			EasyBackup.getLanguage().set("ftp.connectFailed","&cFTP CONNECTION FAILED.");
			EasyBackup.getLanguage().set("ftp.percent","&fFTP Backup percent: &7");
			EasyBackup.getLanguage().set("ftp.timeout","&cFTP connection timed out.");
			EasyBackup.getLanguage().set("ftp.trySSH","&6Attempting to connect to ftp via SSH.");
			EasyBackup.getLanguage().set("ftp.connectedSSH","&6Connection established!");
			EasyBackup.getLanguage().set("ftp.loadingDir","&6Loading FTP save directory.");
			EasyBackup.getLanguage().set("ftp.beginSSH","&6Starting SSH upload!");
			EasyBackup.getLanguage().set("ftp.deleteAfter","&fDeleting local backup file.");
			EasyBackup.getLanguage().set("ftp.failedDelete","&cFailed to delete local backup file!");
			EasyBackup.getLanguage().set("ftp.successDelete","&aLocal backup file deleted! Backup complete!");
			EasyBackup.getLanguage().set("ftp.tryProtocol","&6Using protocol: ");
			EasyBackup.getLanguage().set("ftp.fileLoadFail", "&cFailed to load backup file. Is it being used by another program?");
		} else {
			// help.8 is used as a marker of an older file layout; if it is present, the help lines
			// are rewritten, obsolete keys are dropped and the restore messages are filled in.
			if (EasyBackup.getLanguage().contains("help.8")) {
				EasyBackup.getLanguage().set("help.1", "&b&lUsage:");
				EasyBackup.getLanguage().set("help.2", "&a/backup create &7-&e Creates backup");
				EasyBackup.getLanguage().set("help.3", "&a/backup cancel &7-&e Cancels any backup in progress");
				EasyBackup.getLanguage().set("help.4", "&a/backup info &7-&e Check if a backup is in progress and get other info");
				EasyBackup.getLanguage().set("help.5", "&a/backup reload &7-&e Reloads the config");
				EasyBackup.getLanguage().set("help.6", "&a/backup restore <backup> &7-&e Restores a backup");
				// Setting a key to null removes it from the Bukkit configuration, so these lines
				// delete the old help lines and messages instead of storing empty values.
				EasyBackup.getLanguage().set("help.7", null);
				EasyBackup.getLanguage().set("help.8", null);
				EasyBackup.getLanguage().set("help.9", null);
				EasyBackup.getLanguage().set("autoBkSet", null);
				EasyBackup.getLanguage().set("autoBackupArgs", null);
				EasyBackup.getLanguage().set("validInt", null);
				EasyBackup.getLanguage().set("maxBkValidInt", null);
				EasyBackup.getLanguage().set("levelNotValidInt", null);
				EasyBackup.getLanguage().set("maxBkSet", null);
				EasyBackup.getLanguage().set("saveFailed", null);
				EasyBackup.getLanguage().set("compressSet", null);
				EasyBackup.getLanguage().set("compressInstructions", null);
				EasyBackup.getLanguage().set("delaySet", null);
				EasyBackup.getLanguage().set("greaterThanZero", null);
				EasyBackup.getLanguage().set("restore.info", "&cRestoring a backup can fail, so a backup will be made before attempting to restore. ONLY the files in the backup you are restoring will be restored. Any new files, or exempt files will be removed.");
				EasyBackup.getLanguage().set("restore.choose", "&6Backups you can restore: &7");
				EasyBackup.getLanguage().set("restore.noBackups", "&cThere are no backups in your backup folder.");
				EasyBackup.getLanguage().set("restore.currentcolor", "&7");
				EasyBackup.getLanguage().set("restore.noExist", "&cThat backup file does not exist.");
				EasyBackup.getLanguage().set("restore.backupInProgress", "&cA backup is currently in progress.");
				EasyBackup.getLanguage().set("restore.restoreInProgress", "&cRestore already in progress");
				EasyBackup.getLanguage().set("restore.backupName", "RestoreBackup_%time%");
				EasyBackup.getLanguage().set("restore.failed", "&cFailed to restore backup.");
				EasyBackup.getLanguage().set("restore.begin", "&aRestoring!");
				EasyBackup.getLanguage().set("restore.backupComplete", "&aRestore backup complete, stopping server in 30 seconds to complete the restore. Do not start the server until restoring is complete! When the file 'restore_log.txt' appears in your server folder, the restore process has completed.");
				EasyBackup.getLanguage().set("restore.restoreInProgressAll", "&cA restore process is in progress. EasyBackup commands disabled. DO NOT RESTART YOUR SERVER WHILE RESTORING.");
			}
			// Each later block checks one marker key and, if that key is missing, writes a whole
			// group of defaults; a group whose marker is present is left alone even if other keys
			// in it were deleted.
			if (EasyBackup.getLanguage().contains("noInGameCommands")==false){
				EasyBackup.getLanguage().set("noInGameCommands", "&cIn game commands have been disabed by the EasyBackup config.");
			}
			// ftp.login marks the first FTP message group; ftp.timeout below marks the SSH and
			// delete-after-upload group, so an old file can gain either group separately.
			if (EasyBackup.getLanguage().contains("ftp.login")==false){
				//FTP
				EasyBackup.getLanguage().set("ftp.start","&6Starting FTP upload.");
				EasyBackup.getLanguage().set("ftp.folder","&6Created FTP folder.");
				EasyBackup.getLanguage().set("ftp.finished","&6Finished FTP upload!");
				EasyBackup.getLanguage().set("ftp.failed","&cFTP UPLOAD FAILED!");
				EasyBackup.getLanguage().set("ftp.loginFailed","&cFTP LOGIN FAILED.");
				EasyBackup.getLanguage().set("ftp.login","&6Logged into FTP server.");
				EasyBackup.getLanguage().set("ftp.connectFailed","&cFTP CONNECTION FAILED.");
				EasyBackup.getLanguage().set("ftp.percent","&fFTP Backup percent: &7");
			}
			if (EasyBackup.getLanguage().contains("ftp.timeout")==false){
				EasyBackup.getLanguage().set("ftp.timeout","&cFTP connection timed out.");
				EasyBackup.getLanguage().set("ftp.trySSH","&6Attempting to connect to ftp via SSH.");
				EasyBackup.getLanguage().set("ftp.connectedSSH","&6Connection established!");
				EasyBackup.getLanguage().set("ftp.loadingDir","&6Loading FTP save directory.");
				EasyBackup.getLanguage().set("ftp.beginSSH","&6Starting SSH upload!");
				EasyBackup.getLanguage().set("ftp.deleteAfter","&fDeleting local backup file.");
				EasyBackup.getLanguage().set("ftp.failedDelete","&cFailed to delete local backup file!");
				EasyBackup.getLanguage().set("ftp.successDelete","&aLocal backup file deleted! Backup complete!");
			}
			if (EasyBackup.getLanguage().contains("info.backupSchedule")==false){
				EasyBackup.getLanguage().set("info.backupSchedule", "&6Backup schedule: &7");
				// The schedule line replaces the old info.autobk entry, so that entry is removed
				// at the same time.
				EasyBackup.getLanguage().set("info.autobk", null);
			}
			if (EasyBackup.getLanguage().contains("ftp.tryProtocol")==false){
				EasyBackup.getLanguage().set("ftp.tryProtocol","&6Using protocol: ");
			}
			if (EasyBackup.getLanguage().contains("ftp.fileLoadFail")==false){
				EasyBackup.getLanguage().set("ftp.fileLoadFail", "&cFailed to load backup file. Is it being used by another program?");
			}
		}

		// The file is saved on every load, fresh or patched, so added defaults and removed keys
		// persist on disk.
		EasyBackup.getLanguage().save(EasyBackup.getLanguageFile());
	}

	/**
	 * Lombok's SneakyThrows lets the checked exceptions from file creation, YAML loading and
	 * saving propagate unchecked, so a broken config.yml stops the load.
	 */
	@SneakyThrows
	private static void config(){
		EasyBackup.setConfigFile(new File(EasyBackup.getPluginFolder(), "config.yml"));
		// A new YamlConfiguration on each call keeps a reload from mixing in keys that were
		// removed from the file.
		EasyBackup.setConfig(new YamlConfiguration());
		// existed decides between writing a complete default config and only filling in what an
		// existing file lacks.
		boolean existed = true;
		if (!EasyBackup.getConfigFile().exists()) {
			EasyBackup.getConfigFile().createNewFile();
			existed = false;
		}
		EasyBackup.getConfiguration().load(EasyBackup.getConfigFile());
		
		// The example paths are used as the default exemptFolders list, both for a fresh file and
		// for an existing file that lacks the key.
		ArrayList<String> exemptFolders = new ArrayList<String>();
		exemptFolders.add("example/this/folder/wont/backup");
		exemptFolders.add("example/folder");
		exemptFolders.add("example/file.yml");
		
		// The backupSchedule default is a list of sample lines that show the accepted formats,
		// written for new files and for files migrated from the autoBackup layout.
		ArrayList<String> schedule = new ArrayList<String>();
		schedule.add("DAY HOUR:MINUTE PM");
		schedule.add("HOUR:MINUTE AM (Exclude day for daily)");
		schedule.add("HOUR:MINUTE (24 hour time)");
		schedule.add("Mon Wed Fri 7:00");
		schedule.add("4:00 AM");

		// Trying not to nuke anyone's custom settings if they already have a config
		if (existed == false) {
			EasyBackup.getConfiguration().set("backupSchedule", schedule);
			EasyBackup.getConfiguration().set("maxBackupsBeforeErase", 4);
			EasyBackup.getConfiguration().set("compressionLevel_1-10", 3);
			EasyBackup.getConfiguration().set("slowdownWhenServerLags", true);
			EasyBackup.getConfiguration().set("showSlowdownMessage", true);
			EasyBackup.getConfiguration().set("debug", false);
			EasyBackup.getConfiguration().set("name", "backup_%time%");
			EasyBackup.getConfiguration().set("extension", "rar");
			EasyBackup.getConfiguration().set("exemptFolders", exemptFolders);
			EasyBackup.getConfiguration().set("saveFolder", "plugins/EasyBackup/Backups");
			EasyBackup.getConfiguration().set("allowInGameCommands", false);
			EasyBackup.getConfiguration().set("notifyAdmins", true);
			
			EasyBackup.getConfiguration().set("ftp.enable", false);
			EasyBackup.getConfiguration().set("ftp.hostname", "ftp.example.com");
			EasyBackup.getConfiguration().set("ftp.port", 21);
			EasyBackup.getConfiguration().set("ftp.protocol", "sftp");
			EasyBackup.getConfiguration().set("ftp.username", "user");
			EasyBackup.getConfiguration().set("ftp.password", "password");
			EasyBackup.getConfiguration().set("ftp.saveLocation", "");
			EasyBackup.getConfiguration().set("ftp.deleteAfterSuccess", false);
			EasyBackup.getConfiguration().set("ftp.maxBackupsBeforeErase", 4);
			
		} else {
			// Existing file: each check adds only what is absent, so values the user has set are
			// kept.
			if (EasyBackup.getConfiguration().contains("exemptFolders") == false) {
				EasyBackup.getConfiguration().set("exemptFolders", exemptFolders);
			}
			if (EasyBackup.getConfiguration().contains("saveFolder") == false) {
				EasyBackup.getConfiguration().set("saveFolder", "plugins/EasyBackup/Backups");
			}
			if (EasyBackup.getConfiguration().contains("name") == false) {
				EasyBackup.getConfiguration().set("name", "backup_%time%");
			}
			if (EasyBackup.getConfiguration().contains("compressionLevel_1-10") == false) {
				EasyBackup.getConfiguration().set("compressionLevel_1-10", 3);
			}
			if (EasyBackup.getConfiguration().contains("extension") == false) {
				EasyBackup.getConfiguration().set("extension", "rar");
			}
			// showSlowdownMessage has no check of its own and is added only together with
			// slowdownWhenServerLags.
			if (EasyBackup.getConfiguration().contains("slowdownWhenServerLags") == false) {
				EasyBackup.getConfiguration().set("slowdownWhenServerLags", true);
				EasyBackup.getConfiguration().set("showSlowdownMessage", true);
			}
			if (EasyBackup.getConfiguration().contains("allowInGameCommands") == false) {
				// In this branch a file without the key gets true.
				EasyBackup.getConfiguration().set("allowInGameCommands", true);
			}
			// If ftp.enable is absent, the connection keys are written as one group; protocol and
			// the FTP backup limit are handled by their own checks further down.
			if (EasyBackup.getConfiguration().contains("ftp.enable") == false) {
				EasyBackup.getConfiguration().set("ftp.enable", false);
				EasyBackup.getConfiguration().set("ftp.hostname", "ftp.example.com");
				EasyBackup.getConfiguration().set("ftp.port", 21);
				EasyBackup.getConfiguration().set("ftp.username", "user");
				EasyBackup.getConfiguration().set("ftp.password", "password");
				EasyBackup.getConfiguration().set("ftp.saveLocation", "");
			}
			// The presence of ftp.FTPS marks an older FTP layout: that key is removed and
			// deleteAfterSuccess and notifyAdmins are set, overwriting any values they had.
			if (EasyBackup.getConfiguration().contains("ftp.FTPS") == true) {
				EasyBackup.getConfiguration().set("ftp.FTPS", null);
				EasyBackup.getConfiguration().set("ftp.deleteAfterSuccess", false);
				EasyBackup.getConfiguration().set("notifyAdmins", true);
			}
			// autoBackup marks the old delay-based layout: its three keys are removed and
			// backupSchedule is set to the example list, replacing any schedule already in the
			// file.
			if (EasyBackup.getConfiguration().contains("autoBackup") == true) {
				EasyBackup.getConfiguration().set("autoBackup", null);
				EasyBackup.getConfiguration().set("backupDelayInHours", null);
				EasyBackup.getConfiguration().set("lastBackup", null);
				EasyBackup.getConfiguration().set("backupSchedule", schedule);
			}
			
			// Checked independently of the blocks above, so a file that already went through the
			// FTPS or autoBackup migration still gains these keys.
			if (EasyBackup.getConfiguration().contains("ftp.maxBackupsBeforeErase") == false) {
				EasyBackup.getConfiguration().set("ftp.maxBackupsBeforeErase", 4);
			}
			if (EasyBackup.getConfiguration().contains("ftp.protocol") == false) {
				EasyBackup.getConfiguration().set("ftp.protocol", "sftp");
			}
		}

		// Saved on every load, so defaults added above are written to config.yml before the backup
		// folder is worked out.
		EasyBackup.getConfiguration().save(EasyBackup.getConfigFile());
		// Cache some file locations
		EasyBackup.setMasterFolder(new File("."));	
		if (EasyBackup.getConfiguration().contains("saveFolder")){
			// A leading colon marks saveFolder as a path used as written rather than relative to
			// the working directory.
			if (EasyBackup.getConfiguration().getString("saveFolder").startsWith(":")){
				// The doubled and then single backslashes become forward slashes and the colon is
				// cut off, so ":D:\Backups" gives the path "D:/Backups".
				EasyBackup.setBackupFolder(new File(EasyBackup.getConfiguration().getString("saveFolder").replace("\\\\", "/").replace("\\", "/").substring(1))); // 1 - cut off the :
			}else{
				// File(".").getAbsolutePath() ends in "/.", so a working directory of /srv/mc with
				// the default saveFolder gives /srv/mc/./plugins/EasyBackup/Backups.
				EasyBackup.setBackupFolder(new File(EasyBackup.getMasterFolder().getAbsolutePath() + "/" + EasyBackup.getConfiguration().getString("saveFolder")));
			}
			// The raw saveFolder text is stored unchanged, including any leading colon or
			// backslashes.
			EasyBackup.setBackupFolderStr(EasyBackup.getConfiguration().getString("saveFolder"));
		}else{
			// Without a saveFolder key, backups go to a Backups folder inside the plugin data
			// folder.
			EasyBackup.setBackupFolder(new File(EasyBackup.getPluginFolder().getAbsolutePath() + "/Backups"));
			EasyBackup.setBackupFolderStr("/plugins/Backups");	
		}
		// mkdirs also creates any missing parent folders, so a nested saveFolder path works on
		// first use.
		if (EasyBackup.getBackupFolder().exists() == false) {
			EasyBackup.getBackupFolder().mkdirs();
		}
	}
}
