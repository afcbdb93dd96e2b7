// Stand-in for the Bukkit Server (the Minecraft server is not served): scheduler, console,
// worlds and shutdown. The example host (devtools.mcserver.ExampleServer) drives it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console;
	private final List<World> worlds = new ArrayList<>();
	private final Runnable onShutdown;

	/** @param onShutdown what the host does when the server is asked to stop */
	public Server(CommandSender console, Runnable onShutdown) {
		this.console = console;
		this.onShutdown = onShutdown;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public void shutdown() {
		onShutdown.run();
	}
}
