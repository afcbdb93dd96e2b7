package me.priveren.EasyBackup;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;

/**
 * The backup times from the config's backupSchedule list. A line holds optional day names
 * (Mon, Tuesday, ...; none means daily), a time H:MM and an optional AM or PM. Lines that do not
 * read as such (the explanation lines) are skipped.
 */
public class BackupSchedule {
	private static final class Entry {
		final Set<DayOfWeek> days;
		final LocalTime time;

		Entry(Set<DayOfWeek> days, LocalTime time) {
			this.days = days;
			this.time = time;
		}
	}

	private static final List<Entry> entries = new ArrayList<>();
	private static final List<String> lines = new ArrayList<>();
	private static LocalDateTime lastCheck = LocalDateTime.now();

	public static synchronized void createSchedule() {
		entries.clear();
		lines.clear();
		lastCheck = LocalDateTime.now();
		for (String line : EasyBackup.getConfiguration().getStringList("backupSchedule")) {
			Entry entry = parse(line);
			if (entry != null) {
				entries.add(entry);
				lines.add(line.trim());
			} else if (EasyBackup.getConfiguration().getBoolean("debug")) {
				Bukkit.getConsoleSender().sendMessage("[EasyBackup] Schedule line skipped: " + line);
			}
		}
	}

	private static Entry parse(String line) {
		Set<DayOfWeek> days = EnumSet.noneOf(DayOfWeek.class);
		int hour = -1;
		int minute = 0;
		String half = null;
		for (String word : line.trim().split("\\s+")) {
			String w = word.toUpperCase();
			if (w.matches("\\d{1,2}:\\d{2}") && hour < 0) {
				hour = Integer.parseInt(w.substring(0, w.indexOf(':')));
				minute = Integer.parseInt(w.substring(w.indexOf(':') + 1));
			} else if ((w.equals("AM") || w.equals("PM")) && half == null) {
				half = w;
			} else {
				DayOfWeek day = day(w);
				if (day == null) {
					return null;
				}
				days.add(day);
			}
		}
		if (half != null) {
			if (hour < 1 || hour > 12) {
				return null;
			}
			hour = hour % 12 + (half.equals("PM") ? 12 : 0);
		}
		if (hour < 0 || hour > 23 || minute > 59) {
			return null;
		}
		return new Entry(days, LocalTime.of(hour, minute));
	}

	private static DayOfWeek day(String word) {
		for (DayOfWeek d : DayOfWeek.values()) {
			if (word.length() >= 3 && d.name().startsWith(word)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * True once for each scheduled time passed since the last call.
	 */
	public static synchronized boolean isTime() {
		LocalDateTime now = LocalDateTime.now();
		boolean due = false;
		for (LocalDate date = lastCheck.toLocalDate(); !date.isAfter(now.toLocalDate()); date = date.plusDays(1)) {
			for (Entry e : entries) {
				LocalDateTime at = date.atTime(e.time);
				if ((e.days.isEmpty() || e.days.contains(date.getDayOfWeek())) && at.isAfter(lastCheck) && !at.isAfter(now)) {
					due = true;
				}
			}
		}
		lastCheck = now;
		return due;
	}

	/**
	 * The schedule lines in use, for /backup info.
	 */
	public static synchronized List<String> getSchedule() {
		return new ArrayList<>(lines);
	}
}
