// Bukkit stand-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.CraftServer;

public abstract class JavaPlugin {
	private static JavaPlugin plugin;
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final FileConfiguration config = new FileConfiguration();
	private CraftServer server;
	private File configFile;

	// the server calls this before onEnable
	public final void init(CraftServer server, Map<String, Object> description) throws IOException {
		this.server = server;
		for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
			commands.put((String) name, new PluginCommand());
		}
		configFile = new File("plugins/" + description.get("name"), "config.yml");
		if (configFile.exists()) {
			config.load(configFile);
		}
		plugin = this;
	}

	public void onEnable() {}
	public CraftServer getServer() { return server; }
	public PluginCommand getCommand(String name) { return commands.get(name); }
	/**
	 * Reads no defaults from a config.yml inside the jar here, unlike Bukkit.
	 */
	public FileConfiguration getConfig() { return config; }
	public static <T extends JavaPlugin> T getPlugin(Class<T> type) { return type.cast(plugin); }

	/**
	 * Throws on a failed write; Bukkit only logs it.
	 */
	public void saveConfig() {
		try {
			configFile.getParentFile().mkdirs();
			config.save(configFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
