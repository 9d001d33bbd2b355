// Bukkit stand-in.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	/**
	 * Returns no task here, so it cannot be cancelled; Bukkit returns a BukkitTask.
	 */
	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		plugin.getServer().schedule(this, delay, period);
	}

	public void runTaskLater(JavaPlugin plugin, long delay) {
		plugin.getServer().schedule(this, delay, 0);
	}
}
