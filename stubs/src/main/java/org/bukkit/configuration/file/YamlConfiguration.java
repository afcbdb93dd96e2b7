// Stand-in for Bukkit's YamlConfiguration (the Minecraft server is not served): a
// FileConfiguration read and written as YAML with SnakeYAML.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	private static Yaml yaml() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options);
	}

	@Override
	protected String saveToString() {
		return root.isEmpty() ? "" : yaml().dump(root);
	}

	@Override
	protected void loadFromString(String contents) {
		Map<String, Object> loaded = yaml().load(contents);
		root = loaded == null ? new LinkedHashMap<>() : loaded;
	}
}
