// Stand-in for Bukkit's PluginDescriptionFile (the Minecraft server is not served): the
// plug-in's plugin.yml, read with SnakeYAML.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	private final Map<String, Object> yaml;

	public PluginDescriptionFile(InputStream in) {
		yaml = new Yaml().load(in);
	}

	public String getName() {
		return String.valueOf(yaml.get("name"));
	}

	public String getMain() {
		return String.valueOf(yaml.get("main"));
	}

	public String getVersion() {
		return String.valueOf(yaml.get("version"));
	}

	/** The commands section: command name to its settings (description, usage, ...). */
	@SuppressWarnings("unchecked")
	public Map<String, Map<String, Object>> getCommands() {
		Object c = yaml.get("commands");
		return c == null ? Map.of() : (Map<String, Map<String, Object>>) c;
	}
}
