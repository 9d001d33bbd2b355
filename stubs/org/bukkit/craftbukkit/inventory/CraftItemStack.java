// Bukkit stand-in.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.inventory.ItemStack;

// getTag(): the NBT text, null without one
public class CraftItemStack {
	private final String tag;

	private CraftItemStack(String tag) { this.tag = tag; }
	public static CraftItemStack asNMSCopy(ItemStack item) { return new CraftItemStack(item.nbt); }
	public String getTag() { return tag; }
}
