// Stand-in for Bukkit's CommandSender (the Minecraft server is not served).
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	boolean hasPermission(String permission);
}
