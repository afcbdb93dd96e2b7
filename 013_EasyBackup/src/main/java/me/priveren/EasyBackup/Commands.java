/*
 * Handles the /backup command and its subcommands. Players are checked against the
 * allowInGameCommands setting and the EasyBackup.backup permission, while the console skips both
 * checks. Every subcommand is refused while a Restore instance exists. Otherwise the first
 * argument picks the action, which goes to Backup, BackupSchedule, Configs or Restore, and any
 * unknown word shows help. backups() reads the backup folder again on each call, so listings
 * always reflect the files present at that moment.
 */
package me.priveren.EasyBackup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The /backup command: help, create, cancel, info, reload and restore [backup].
 */
public class Commands {
	/**
	 * Only Player senders are gated here; console and other senders go straight to the subcommand
	 * handling.
	 */
	public static void command(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (!cmd.getName().equalsIgnoreCase("backup")) {
			return;
		}
		if (sender instanceof Player) {
			if (!EasyBackup.getConfiguration().getBoolean("allowInGameCommands")) {
				sender.sendMessage(EasyBackup.getMessage("noInGameCommands"));
				return;
			}
			if (!sender.hasPermission("EasyBackup.backup")) {
				sender.sendMessage(EasyBackup.getMessage("noPerm"));
				return;
			}
		}
		// No arguments means help. The word is lower-cased, so "Create" and "CREATE" both match
		// the cases below.
		String sub = args.length == 0 ? "help" : args[0].toLowerCase();
		// While a restore runs, every command is refused.
		if (Restore.getInstance() != null) {
			// A restore request gets its own wording; every other subcommand gets the general
			// in-progress message.
			sender.sendMessage(EasyBackup.getMessage(sub.equals("restore") ? "restore.restoreInProgress" : "restore.restoreInProgressAll"));
			return;
		}
		switch (sub) {
		case "create":
			// Backup.backup returns the text to send, so starting a backup and replying happen in
			// one step; a second create during a run only reports that one is in progress.
			sender.sendMessage(Backup.isBackingUp() ? EasyBackup.getMessage("inProgress") : Backup.backup(false, null));
			break;
		case "cancel":
			// Backup.cancel() also returns the reply text; with nothing running, the sender is
			// told there is nothing to cancel.
			sender.sendMessage(Backup.isBackingUp() ? Backup.cancel() : EasyBackup.getMessage("noCancel"));
			break;
		case "info":
			sender.sendMessage(EasyBackup.getMessage("info.backupSchedule") + String.join(", ", BackupSchedule.getSchedule()));
			sender.sendMessage(EasyBackup.getMessage("info.maxbk") + EasyBackup.getConfiguration().getInt("maxBackupsBeforeErase"));
			sender.sendMessage(EasyBackup.getMessage("info.backingup") + Backup.isBackingUp());
			sender.sendMessage(EasyBackup.getMessage("info.percent") + Backup.getPercent() + "%");
			sender.sendMessage(EasyBackup.getMessage("info.compression") + EasyBackup.getConfiguration().getInt("compressionLevel_1-10"));
			sender.sendMessage(EasyBackup.getMessage("info.current"));
			for (String name : backups()) {
				sender.sendMessage(EasyBackup.getMessage("info.currentcolor") + name);
			}
			break;
		case "reload":
			try {
				// Any exception from the reload is caught, so a bad config prints a stack trace
				// and a failure message instead of escaping the command.
				Configs.reloadConfigs();
				sender.sendMessage(EasyBackup.getMessage("reloaded"));
			} catch (Exception e) {
				e.printStackTrace();
				sender.sendMessage(EasyBackup.getMessage("failedReload"));
			}
			break;
		case "restore":
			// With no name given, the available backups are listed instead of restoring.
			if (args.length == 1) {
				sender.sendMessage(EasyBackup.getMessage("restore.info"));
				if (backups().isEmpty()) {
					sender.sendMessage(EasyBackup.getMessage("restore.noBackups"));
				} else {
					sender.sendMessage(EasyBackup.getMessage("restore.choose"));
					for (String name : backups()) {
						sender.sendMessage(EasyBackup.getMessage("restore.currentcolor") + name);
					}
				}
				break;
			}
			// Backup names hold spaces, so the remaining words make up the name.
			File backup = new File(EasyBackup.getBackupFolder(), String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
			// isFile rejects both missing names and directories; a running backup also blocks the
			// restore, so the safety backup in Restore.start cannot overlap it.
			if (!backup.isFile()) {
				sender.sendMessage(EasyBackup.getMessage("restore.noExist"));
			} else if (Backup.isBackingUp()) {
				sender.sendMessage(EasyBackup.getMessage("restore.backupInProgress"));
			} else {
				sender.sendMessage(EasyBackup.getMessage("restore.begin"));
				Restore.start(backup);
			}
			break;
		default:
			// Prints the messages help.1 through help.6 in order.
			for (int i = 1; i <= 6; i++) {
				sender.sendMessage(EasyBackup.getMessage("help." + i));
			}
		}
	}

	/** Names of the files in the backup folder, sorted. */
	private static List<String> backups() {
		List<String> names = new ArrayList<>();
		// listFiles gives null when the folder is missing or is not a directory, which yields an
		// empty list; subfolders are skipped.
		File[] files = EasyBackup.getBackupFolder().listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.isFile()) {
				names.add(f.getName());
			}
		}
		// Sorted by plain string order, so both listings show the same order.
		Collections.sort(names);
		return names;
	}
}
