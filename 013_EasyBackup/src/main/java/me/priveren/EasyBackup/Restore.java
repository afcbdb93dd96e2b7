package me.priveren.EasyBackup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Restores a backup: first a safety backup of the server folder, then the server is stopped and,
 * once it has stopped, everything in the server folder but the backup folder is removed and the
 * chosen backup unpacked in its place. restore_log.txt in the server folder tells what was done.
 */
public class Restore {
	private static Restore instance;
	private final File backup;

	private Restore(File backup) {
		this.backup = backup;
	}

	public static Restore getInstance() {
		return instance;
	}

	/** Starts the safety backup; Backup then calls backupSuccess or backupFailed. */
	public static void start(File backup) {
		instance = new Restore(backup);
		Backup.backup(true, null);
	}

	public void backupSuccess() {
		Backup.msgAdmins(EasyBackup.getMessage("restore.backupComplete"));
		new BukkitRunnable() {
			public void run() {
				// The files are replaced after the server has stopped and saved its worlds.
				Runtime.getRuntime().addShutdownHook(new Thread(Restore.this::restore));
				Bukkit.shutdown();
			}
		}.runTaskLater(EasyBackup.getPlugin(), 600L); // 30 seconds
	}

	public void backupFailed() {
		Backup.msgAdmins(EasyBackup.getMessage("restore.failed"));
		instance = null;
	}

	private void restore() {
		StringBuilder log = new StringBuilder("Restoring " + backup.getAbsolutePath() + "\n");
		File master = EasyBackup.getMasterFolder().getAbsoluteFile();
		try {
			log.append("Removed ").append(clear(master.getCanonicalFile(), EasyBackup.getBackupFolder().getCanonicalFile())).append(" files and folders\n");
			int files = 0;
			try (ZipInputStream zip = new ZipInputStream(new FileInputStream(backup))) {
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
					// Entry names start with the server folder's own name.
					File out = new File(master, entry.getName().substring(entry.getName().indexOf('/') + 1));
					out.getParentFile().mkdirs();
					Files.copy(zip, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
					files++;
				}
			}
			log.append("Restored ").append(files).append(" files\nRestore complete\n");
		} catch (IOException e) {
			log.append("Restore failed: ").append(e).append('\n');
		}
		try {
			Files.writeString(new File(master, "restore_log.txt").toPath(), log, StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Removes everything in folder except keep and the folders that hold it. */
	private static int clear(File folder, File keep) throws IOException {
		int removed = 0;
		for (File f : folder.listFiles()) {
			if (f.equals(keep)) {
				continue;
			}
			if (keep.toPath().startsWith(f.toPath())) {
				removed += clear(f, keep);
				continue;
			}
			try (Stream<java.nio.file.Path> walk = Files.walk(f.toPath())) {
				for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(p);
					removed++;
				}
			}
		}
		return removed;
	}
}
