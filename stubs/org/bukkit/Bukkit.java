// Bukkit stand-in.
package org.bukkit;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.Player;

public final class Bukkit {
	private static CraftServer server;

	public static CraftServer getServer() { return server; }
	public static void setServer(CraftServer server) { Bukkit.server = server; }
	/**
	 * Comes from the bukkit.version system property with a fixed fallback here; Bukkit reports the
	 * running server's version.
	 */
	public static String getBukkitVersion() { return System.getProperty("bukkit.version", "1.12.2-R0.1-SNAPSHOT"); }
	public static Player getPlayer(String name) { return server.getPlayer(name); }
}
