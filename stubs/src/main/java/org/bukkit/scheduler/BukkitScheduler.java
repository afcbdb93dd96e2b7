// Stand-in for Bukkit's scheduler (the Minecraft server is not served): tasks run on the host's
// main thread when the host calls tick(), after a delay and then every period ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private static final class Task {
		final Runnable job;
		final long period;
		long next;

		Task(Runnable job, long next, long period) {
			this.job = job;
			this.next = next;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<>();
	private long tick = 0;

	public synchronized int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(task, tick + Math.max(1, delay), Math.max(1, period)));
		return tasks.size();
	}

	public synchronized void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		scheduleSyncRepeatingTask(plugin, task, delay, period);
	}

	public synchronized void runTaskLater(Plugin plugin, Runnable task, long delay) {
		tasks.add(new Task(task, tick + Math.max(1, delay), 0));
	}

	/** One server tick: runs every task that is due. */
	public void tick() {
		List<Task> due = new ArrayList<>();
		synchronized (this) {
			tick++;
			for (Task t : new ArrayList<>(tasks)) {
				if (t.next <= tick) {
					due.add(t);
					if (t.period > 0) {
						t.next += t.period;
					} else {
						tasks.remove(t);
					}
				}
			}
		}
		for (Task t : due) {
			t.job.run();
		}
	}
}
