// Bukkit stand-in.
package org.bukkit.entity;

import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
	private final String name;
	private final List<String> permissions;
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(String name, List<String> permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public String getName() { return name; }
	public String getDisplayName() { return name; }
	public boolean hasPermission(String permission) { return permissions.contains(permission); }
	public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }
	public PlayerInventory getInventory() { return inventory; }
	/**
	 * Slot 0 is always the hand here; Bukkit uses the selected hotbar slot.
	 */
	public ItemStack getItemInHand() { return inventory.getItem(0); }
	public void setItemInHand(ItemStack item) { inventory.setItem(0, item); }
	public Spigot spigot() { return new Spigot(); }

	public class Spigot {
		public void sendMessage(BaseComponent... components) { Player.this.sendMessage(ComponentSerializer.toString(components)); }
	}
}
