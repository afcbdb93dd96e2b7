// Stand-in for Bukkit's BukkitRunnable (the Minecraft server is not served).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	public void runTaskTimer(Plugin plugin, long delay, long period) {
		Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
	}

	public void runTaskLater(Plugin plugin, long delay) {
		Bukkit.getScheduler().runTaskLater(plugin, this, delay);
	}
}
