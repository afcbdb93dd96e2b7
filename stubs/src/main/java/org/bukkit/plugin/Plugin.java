// Stand-in for Bukkit's Plugin (the Minecraft server is not served).
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
	File getDataFolder();

	PluginDescriptionFile getDescription();
}
