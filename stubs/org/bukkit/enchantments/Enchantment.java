// Bukkit stand-in.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

public class Enchantment {
	private static final Map<Integer, Enchantment> byId = new HashMap<>();

	/**
	 * Any id yields an enchantment here; Bukkit returns null for an unknown id.
	 */
	public static Enchantment getById(int id) { return byId.computeIfAbsent(id, key -> new Enchantment()); }
}
