// Bukkit stand-in.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
	private final Material type;
	public final String nbt;

	public ItemStack(Material type) { this(type, null); }

	public ItemStack(Material type, String nbt) {
		this.type = type;
		this.nbt = nbt;
	}

	public Material getType() { return type; }

	/**
	 * Meta is read from the NBT text here: the first Name:"..." is the display name and
	 * Unbreakable:1b anywhere sets unbreakable.
	 */
	public ItemMeta getItemMeta() {
		Matcher name = Pattern.compile("Name:\"([^\"]*)\"").matcher("" + nbt);
		return new ItemMeta(name.find() ? name.group(1) : null, ("" + nbt).contains("Unbreakable:1b"));
	}

	public Map<Enchantment, Integer> getEnchantments() {
		Map<Enchantment, Integer> enchantments = new HashMap<>();
		Matcher ench = Pattern.compile("\\{id:(\\d+)s,lvl:(\\d+)s}").matcher("" + nbt);
		while (ench.find()) {
			enchantments.put(Enchantment.getById(Integer.parseInt(ench.group(1))), Integer.parseInt(ench.group(2)));
		}
		return enchantments;
	}

	public boolean equals(Object other) {
		return other instanceof ItemStack && type == ((ItemStack) other).type && Objects.equals(nbt, ((ItemStack) other).nbt);
	}

	public int hashCode() { return Objects.hash(type, nbt); }
	public String toString() { return "ItemStack{" + type + (nbt == null ? "" : " " + nbt) + "}"; }
}
