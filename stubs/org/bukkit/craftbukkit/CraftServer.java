// Bukkit stand-in.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

// loads plugin.yml's plug-in, then runs the console lines of the README
public class CraftServer {
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private JavaPlugin plugin;
	private long tick;

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(System.out, true, "UTF-8"));
		CraftServer server = new CraftServer();
		Bukkit.setServer(server);
		Map<String, Object> description = new Yaml().load(CraftServer.class.getResourceAsStream("/plugin.yml"));
		server.plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
		server.plugin.init(server, description);
		server.plugin.onEnable();
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = console.readLine()) != null;) {
			try {
				server.run(line.trim().split(" +"));
			} catch (Exception e) {
				System.out.println("Error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
			}
		}
	}

	/**
	 * Unlike a real server console, each line here is an action: join, give, use, spawn, tick or
	 * inv, and any other line is a player name, a /command and its arguments, sent straight to the
	 * plug-in's executor.
	 */
	private void run(String[] word) throws Exception {
		switch (word[0]) {
		case "join":
			players.put(word[1], new Player(word[1], Arrays.asList(word).subList(2, word.length)));
			break;
		case "give":
			player(word[1]).getInventory().setItem(Integer.parseInt(word[2]), new ItemStack(Material.valueOf(word[3]), word.length > 4 ? word[4] : null));
			break;
		case "use":
			PlayerInteractEvent use = new PlayerInteractEvent(player(word[1]), player(word[1]).getItemInHand());
			pluginManager.callEvent(use);
			System.out.println("use cancelled: " + use.isCancelled());
			break;
		case "spawn":
			ArmorStand stand = new ArmorStand(new Location(Double.parseDouble(word[1]), Double.parseDouble(word[2]), Double.parseDouble(word[3])),
					word.length > 4 ? String.join(" ", Arrays.asList(word).subList(4, word.length)) : null);
			pluginManager.callEvent(new CreatureSpawnEvent(stand));
			System.out.println(stand);
			break;
		case "tick":
			for (int i = Integer.parseInt(word[1]); i > 0; i--) {
				tick();
			}
			break;
		case "inv":
			for (int i = 0; i < 41; i++) {
				System.out.println(i + ": " + player(word[1]).getInventory().getItem(i));
			}
			break;
		case "":
			break;
		default:
			PluginCommand command = word.length > 1 && word[1].startsWith("/") ? plugin.getCommand(word[1].substring(1)) : null;
			if (command == null) {
				throw new IllegalArgumentException("unknown action");
			}
			command.getExecutor().onCommand(player(word[0]), command, word[1].substring(1), Arrays.copyOfRange(word, 2, word.length));
		}
	}

	private Player player(String name) { return Objects.requireNonNull(players.get(name), "unknown player " + name); }

	/**
	 * Time moves only when tick lines arrive, unlike Bukkit's clock; a task runs when the counter
	 * reaches its due tick, a repeating one being rescheduled first.
	 */
	private void tick() {
		tick++;
		for (Map.Entry<Runnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
			long[] due = task.getValue();
			if (due[0] == tick) {
				if (due[1] > 0) {
					due[0] += due[1];
				} else {
					tasks.remove(task.getKey());
				}
				task.getKey().run();
			}
		}
	}

	public void schedule(Runnable task, long delay, long period) { tasks.put(task, new long[] { tick + delay, period }); }
	public Player getPlayer(String name) { return players.get(name); }
	public Collection<Player> getOnlinePlayers() { return players.values(); }
	public PluginManager getPluginManager() { return pluginManager; }
}
