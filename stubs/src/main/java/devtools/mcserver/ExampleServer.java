// Example host standing in for a Minecraft server (not served here): run in a server folder, it
// loads the plug-in named by plugin.yml on the class path, calls onEnable, ticks the scheduler
// (20 ticks a second; -Dmc.tickMillis=N for another pace), dispatches the commands typed on its
// console ("backup create", "/backup info", "stop") and calls onDisable when it stops.
package devtools.mcserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class ExampleServer {
	private static volatile boolean running = true;

	public static void main(String[] args) throws Exception {
		long tickMillis = Long.getLong("mc.tickMillis", 50);
		CommandSender console = new CommandSender() {
			public void sendMessage(String message) {
				System.out.println(ChatColor.stripColor(message));
			}

			public boolean hasPermission(String permission) {
				return true;
			}
		};
		Bukkit.setServer(new Server(console, () -> running = false));

		PluginDescriptionFile description;
		try (InputStream in = ExampleServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		new File("plugins").mkdir();
		plugin.init(description, new File("plugins", description.getName()));
		System.out.println("Enabling " + description.getName() + " v" + description.getVersion());
		boolean enabled = true;
		try {
			plugin.onEnable();
		} catch (Throwable t) {
			System.out.println("Error enabling " + description.getName() + ": " + t);
			enabled = false;
		}
		System.out.println("Done. Type \"stop\" to stop the server.");

		LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		reader.setDaemon(true);
		reader.start();

		while (running) {
			long start = System.currentTimeMillis();
			for (String line; (line = lines.poll()) != null;) {
				String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
				if (words[0].equalsIgnoreCase("stop")) {
					running = false;
				} else if (words[0].isEmpty()) {
					continue;
				} else if (!description.getCommands().containsKey(words[0].toLowerCase())) {
					// This host adds no commands of its own besides "stop", so "help" and other
					// built-in server commands reach this branch and are reported as unknown
					// unless plugin.yml declares them; a real server answers them itself.
					System.out.println("Unknown command. Type \"help\" for help.");
				} else if (!enabled) {
					System.out.println(description.getName() + " is disabled.");
				} else {
					try {
						// The Command built here carries only the lower-cased name, and lookup is
						// by the plugin.yml key alone, so aliases declared there are not matched
						// as they would be on a real server.
						if (!plugin.onCommand(console, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length))) {
							Map<String, Object> command = description.getCommands().get(words[0].toLowerCase());
							System.out.println(String.valueOf(command.get("usage")).replace("<command>", words[0]));
						}
					} catch (RuntimeException e) {
						System.out.println("An internal error occurred while attempting to perform this command");
						e.printStackTrace();
					}
				}
			}
			Bukkit.getScheduler().tick();
			Thread.sleep(Math.max(0, tickMillis - (System.currentTimeMillis() - start)));
		}
		System.out.println("Stopping the server");
		if (enabled) {
			plugin.onDisable();
		}
	}
}
