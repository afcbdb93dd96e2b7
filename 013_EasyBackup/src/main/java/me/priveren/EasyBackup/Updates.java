package me.priveren.EasyBackup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

/**
 * Asks the update server named by the system property easybackup.updateUrl for the latest
 * version of the resource and tells the console when it differs from the running one. Without
 * the property no check is made.
 */
public class Updates {
	public static void checkUpdates(final Plugin plugin, final String name, final String id) {
		final String url = System.getProperty("easybackup.updateUrl");
		if (url == null) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					URLConnection con = new URL(url + id).openConnection();
					con.setConnectTimeout(5000);
					con.setReadTimeout(5000);
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
						String latest = reader.readLine();
						if (latest != null && !latest.trim().equals(plugin.getDescription().getVersion())) {
							Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "[" + name + "] Version " + latest.trim() + " is available (running " + plugin.getDescription().getVersion() + ").");
						}
					}
				} catch (Exception e) {
					Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "[" + name + "] Could not check for updates: " + e);
				}
			}
		}.start();
	}
}
