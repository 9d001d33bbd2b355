// Bukkit stand-in.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// a dotted path names nested YAML maps
public class FileConfiguration {
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();
	private final Map<String, Object> root = new LinkedHashMap<>();

	public void addDefault(String path, Object value) { defaults.put(path, value); }
	public FileConfigurationOptions options() { return options; }

	public String getString(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value != null ? value.toString() : (String) defaults.get(path);
	}

	public void load(File file) throws IOException {
		Map<String, Object> loaded = new Yaml().load(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		if (loaded != null) {
			loaded.forEach(this::set);
		}
	}

	public void save(File file) throws IOException {
		if (options.copyDefaults) {
			defaults.forEach(this::set);
		}
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.write(file.toPath(), new Yaml(dumper).dump(root).getBytes("UTF-8"));
	}

	@SuppressWarnings("unchecked")
	private void set(String path, Object value) {
		Map<String, Object> map = root;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			map = (Map<String, Object>) map.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
		}
		// putIfAbsent keeps any value already at the path, so a later load or default leaves it
		// unchanged, unlike Bukkit's set, which replaces it.
		map.putIfAbsent(keys[keys.length - 1], value);
	}
}
