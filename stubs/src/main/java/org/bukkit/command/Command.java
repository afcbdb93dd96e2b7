// Stand-in for Bukkit's Command (the Minecraft server is not served): a command by its name.
package org.bukkit.command;

public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
