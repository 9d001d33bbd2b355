/*
 * Copies an item to its server form by reflection and walks its NBT tag's text once: readValue
 * descends through compounds and lists, readToken reads names and scalars, and both move the
 * shared cursor pos.
 */
package me.concurrence.chir.util;

import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

/**
 * An item's NBT tag: getKeys() gives its top-level names, toString() every tag as "-name: value".
 */
public class NBTItem {

	private final Set<String> keys = new LinkedHashSet<String>();
	private final StringBuilder tags = new StringBuilder();
	private String nbt;
	private int pos;

	public NBTItem(ItemStack item) {
		try {
			Object nms = Class.forName(Bukkit.getServer().getClass().getPackage().getName() + ".inventory.CraftItemStack")
					.getMethod("asNMSCopy", ItemStack.class).invoke(null, item);
			Object tag = nms.getClass().getMethod("getTag").invoke(nms);
			if (tag != null) {
				nbt = tag.toString();
				readValue(true);
			}
		} catch (Exception e) {
			// a tag that can't be read counts as none
			keys.clear();
			tags.setLength(0);
		}
	}

	public Set<String> getKeys() {
		return keys;
	}

	@Override
	public String toString() {
		return tags.toString();
	}

	/**
	 * Leaves pos just past the value; entries of nested compounds are recorded too, before their
	 * parent. {a:1,b:[2]} gives -a: 1, then -b: [2], and keys a and b.
	 */
	private void readValue(boolean top) {
		char open = nbt.charAt(pos);
		if (open != '{' && open != '[') {
			readToken();
			return;
		}
		pos++;
		while (nbt.charAt(pos) != '}' && nbt.charAt(pos) != ']') {
			if (open == '{') {
				String name = readToken();
				// The ++ skips the colon after the name, so start is the value's first character.
				int start = ++pos;
				readValue(false);
				if (top) {
					keys.add(name);
				}
				tags.append("-").append(name).append(": ").append(nbt, start, pos).append("\n");
			} else {
				readValue(false);
			}
			if (nbt.charAt(pos) == ',') {
				pos++;
			}
		}
		pos++;
	}

	/**
	 * Quoted tokens come back without their quotes, a backslash skipping the next character;
	 * unquoted ones end before a comma, colon or closing bracket.
	 */
	private String readToken() {
		int start = pos;
		char quote = nbt.charAt(pos);
		if (quote == '"' || quote == '\'') {
			for (pos++; nbt.charAt(pos) != quote; pos++) {
				if (nbt.charAt(pos) == '\\') {
					pos++;
				}
			}
			return nbt.substring(start + 1, pos++);
		}
		while (",:]}".indexOf(nbt.charAt(pos)) < 0) {
			pos++;
		}
		return nbt.substring(start, pos);
	}

}
