// Bukkit stand-in.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory {
	private final ItemStack[] slots = new ItemStack[41];

	public int getSize() { return 36; }
	public ItemStack getItem(int slot) { return slots[slot]; }
	public void setItem(int slot, ItemStack item) { slots[slot] = item; }
	public ItemStack[] getStorageContents() { return Arrays.copyOf(slots, 36); }
	/**
	 * Only the 36 storage slots here; Bukkit's getContents also returns the armor and off-hand
	 * slots.
	 */
	public ItemStack[] getContents() { return getStorageContents(); }

	public void addItem(ItemStack item) {
		for (int i = 0; i < 36; i++) {
			if (slots[i] == null || slots[i].getType() == Material.AIR) {
				slots[i] = item;
				return;
			}
		}
	}

	public void remove(ItemStack item) {
		for (int i = 0; i < 36; i++) {
			if (item.equals(slots[i])) {
				slots[i] = null;
			}
		}
	}

	public ItemStack getBoots() { return slots[36]; }
	public void setBoots(ItemStack item) { slots[36] = item; }
	public ItemStack getLeggings() { return slots[37]; }
	public void setLeggings(ItemStack item) { slots[37] = item; }
	public ItemStack getChestplate() { return slots[38]; }
	public void setChestplate(ItemStack item) { slots[38] = item; }
	public ItemStack getHelmet() { return slots[39]; }
	public void setHelmet(ItemStack item) { slots[39] = item; }
	public ItemStack getItemInOffHand() { return slots[40]; }
	public void setItemInOffHand(ItemStack item) { slots[40] = item; }
}
