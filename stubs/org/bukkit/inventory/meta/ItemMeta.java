// Bukkit stand-in.
package org.bukkit.inventory.meta;

/**
 * A class fixed at construction here, with no setters; Bukkit's ItemMeta is an interface.
 */
public class ItemMeta {
	private final String displayName;
	private final boolean unbreakable;

	public ItemMeta(String displayName, boolean unbreakable) {
		this.displayName = displayName;
		this.unbreakable = unbreakable;
	}

	public String getDisplayName() { return displayName; }
	public boolean isUnbreakable() { return unbreakable; }
}
