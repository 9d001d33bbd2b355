/*
 * Detects items with suspicious NBT data, removes them from players' inventories, and strips
 * visual and protective flags from armor stands that spawn with a visible custom name. A repeating
 * task and the interact listener both pass inventory slots through itemIsHacked. That method
 * stores each non-empty item it inspects under a short random id in itemsChecked, and on a match
 * it alerts staff with a clickable message built from configured command templates. Staff can
 * reclaim that item with /chiritem until expireItem drops the id. /chiralerts writes the per-name
 * toggle in alertSettings, which both alert methods read, and is1_8 picks between inventory APIs
 * that differ across server releases.
 */
package me.concurrence.chir;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import me.concurrence.chir.util.NBTItem;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class CHIR extends JavaPlugin implements Listener, CommandExecutor {

	/**
	 * Keyed by sender name. Only the value "off" suppresses alerts, so a staff member missing from
	 * the map receives them by default.
	 */
	private HashMap<String, String> alertSettings = new HashMap<String, String>();
	/**
	 * Maps each id from randomId to the inspected item. Entries are added for every checked item,
	 * not only flagged ones, and are removed later by expireItem's delayed task.
	 */
	private HashMap<String, ItemStack> itemsChecked = new HashMap<String, ItemStack>();

	public void onEnable() {

		FileConfiguration config = this.getConfig();

		// configuration defaults
		config.addDefault("prefix", "&7[&aCHIR&7]");
		// The {x}, {y}, {z} and {id} placeholders are filled by plain string replacement in
		// informOpsSpawn and informOps.
		config.addDefault("command.click.armorstand-teleport", "/tppos {x} {y} {z}");
		config.addDefault("command.click.get-hacked-item", "/chiritem {id}");
		// copyDefaults(true) makes saveConfig write any missing default keys into the file while
		// keeping values already set there.
		config.options().copyDefaults(true);
		saveConfig();

		// Listeners
		getServer().getPluginManager().registerEvents(this, this);

		// commands
		getCommand("chiralerts").setExecutor(this);
		// getCommand returns null for a command not declared in the plugin descriptor, so both
		// names must be listed there for these calls to work.
		getCommand("chiritem").setExecutor(this);

		// periodic tasks
		if (!is1_8()) {
			// Runs on the main thread every 40 ticks after a 40-tick delay. getStorageContents
			// leaves out the armor and off-hand slots, which checkSpecificItems handles.
			new BukkitRunnable() {
				@Override
				public void run() {
					for (Player p : Bukkit.getServer().getOnlinePlayers()) {
						checkSpecificItems(p);
						for (ItemStack inven : p.getInventory().getStorageContents()) {
							checkItem(p, inven);
						}

					}
				}
			}.runTaskTimer(this, 40, 40);
		} else {
			// On 1.8 getStorageContents is not available, so slots are read by index from 0 up to
			// getSize.
			new BukkitRunnable() {
				@Override
				public void run() {
					for (Player p : Bukkit.getServer().getOnlinePlayers()) {
						checkSpecificItems(p);
						for (int i = 0; i < p.getInventory().getSize(); i++) {
							checkItem(p, p.getInventory().getItem(i));
						}
					}
				}
			}.runTaskTimer(this, 40, 40);

		}

	}

	@EventHandler
	private void onUse(PlayerInteractEvent event) {
		Player p = event.getPlayer();
		// The use is cancelled and the held item removed, then armor, hand slots and storage are
		// swept right away instead of waiting for the timer.
		if (itemIsHacked(p, event.getItem())) {
			event.setCancelled(true);
			p.getInventory().remove(event.getItem());
			checkSpecificItems(p); 
			// On 1.8 getContents is used because getStorageContents does not exist there.
			for (ItemStack inven : is1_8() ? p.getInventory().getContents() : p.getInventory().getStorageContents()) {
				checkItem(p, inven);
			}
		}
	}

	/**
	 * Fires for every creature spawn, but only armor stands with a visible custom name are
	 * handled. Each of those sends an alert before its flags are reset.
	 */
	@EventHandler
	public void onArmorStandCreate(CreatureSpawnEvent event) {
		LivingEntity entity = event.getEntity();
		if (entity instanceof ArmorStand) {
			ArmorStand as = (ArmorStand) entity;
			if (as.isCustomNameVisible()) {
				as.setCustomNameVisible(false);
				String holoname = as.getCustomName();
				// A name longer than 20 characters keeps its first 20 plus "...", so a
				// 25-character name is shown as 23 characters.
				if (holoname.length() > 20) {
					holoname = holoname.substring(0, 20).concat("...");
				}
				informOpsSpawn((int) as.getLocation().getX(),(int) as.getLocation().getY(),(int)  as.getLocation().getZ(), "§6Reason: "
						+ "§eArmor stand was modified" + "\n" + "§6Hologram name:§e " + holoname
						+ "\n§6Info:§e Illegal features have been removed.\n§aClick me to teleport to the location.");
				// Each flag below is set back to the plain look: vulnerable, not glowing, full
				// size, visible and with a base plate.
				if (as.isInvulnerable()) {
					as.setInvulnerable(false);
				}
				if (as.isGlowing()) {
					as.setGlowing(false);
				}
				if (as.isSmall()) {
					as.setSmall(false);
				}
				if (!as.isVisible()) {
					as.setVisible(true);
				}
				if (!as.hasBasePlate()) {
					as.setBasePlate(true);
				}
			}
		}
	}

	/**
	 * Uses the same recipient rule as informOps, but clicking only suggests the teleport command
	 * in chat instead of running it.
	 */
	private void informOpsSpawn(int x, int y, int z, String reason) {
		for (Player staff : Bukkit.getServer().getOnlinePlayers()) {
			if (staff.hasPermission("chir.alerts") && !"off".equals(alertSettings.get(staff.getName()))) {
				// Coordinates were cast to int, which truncates toward zero, so -12.7 becomes -12
				// in both the message and the suggested teleport command.
				JSONMessage.create(coloredMessage("&8Armor stand at &7" + x + "&8," + "&7 " + y + "&8, &7" + z + "&8 got modified.")).tooltip(reason).suggestCommand(getConfig().getString("command.click.armorstand-teleport").replace("{x}", "" + x).replace("{y}", "" + y).replace("{z}", "" + z)).send(staff);
			}
		}
	}

	/**
	 * Inventory.remove(ItemStack) clears every slot holding an equal stack, so duplicates of a
	 * flagged item are removed as well.
	 */
	private void checkItem(Player p, ItemStack item) {
		if (itemIsHacked(p, item)) {
			p.getInventory().remove(item);
		}
	}

	/**
	 * Rules run in order, and the first match alerts staff and returns true, so an item triggers
	 * at most one alert per call. Bypass holders and null or air stacks return false before an id
	 * is made.
	 */
	private boolean itemIsHacked(Player p, ItemStack inven) {
		if (p.hasPermission("chir.bypass")) {
			return false;
		}
		if (inven == null || inven.getType() == Material.AIR) {
			return false;
		}
		// The id is registered before any rule runs. Every call therefore adds an entry, even for
		// items that pass, and the entry lasts until it expires.
		String id = randomId();
		itemsChecked.put(id, inven);
		NBTItem nbti = new NBTItem(inven);
		// check for crash monster eggs
		if (inven.getType() == Material.MONSTER_EGG || inven.getType() == Material.MONSTER_EGGS) {
			if (!nbti.getKeys().isEmpty()) {
				if (nbti.toString().contains("Size")) {
					this.informOps(p,inven, "§6Reason:§e Crash slime egg." + "\n§6Item type:§e " + inven.getType().toString() + "\n§6Name of item:§f "
							+ inven.getItemMeta().getDisplayName() + "\n§6Item id:§e " + id + "\n§aClick me to check out the item.", id);
					return true;
				}
				if (nbti.toString().contains("ExplosionRadius")) {// creeper with a really big explosion radius
					this.informOps(p, inven, "§6Reason:§e Big explosion creeper egg." + "\n§6Item type:§e " + inven.getType().toString() + "\n§6Name of item:§f "
							+ inven.getItemMeta().getDisplayName() + "\n§6Item id:§e " + id + "\n§aClick me to check out the item.", id);
					return true;
				}
				if (nbti.toString().contains("DeathLootTable")) {
					this.informOps(p, inven, "§6Reason:§e Monster egg drops something modified on death." + "\n§6Item type:§e " + inven.getType().toString()
							+ "\n§6Name of item:§f " + inven.getItemMeta().getDisplayName() + "\n§6Item id:§e " + id + "\n§aClick me to check out the item.", id);
					return true;
				}
			}
		}
		// check for illegal fireworks
		if (inven.getType() == Material.FIREWORK) {
			if (nbti.toString().contains("-Flight: ")) {
				try {
					// Takes the text between the first "-Flight: " and the next "b". For
					// "...-Flight: 3b..." the value is "3", which parses to 3, well below the
					// limit of 50.
					String value = nbti.toString().split("-Flight: ")[1].split("b")[0];
					int i = Integer.parseInt(value);
					if (i > 50) {
						this.informOps(p, inven, "§6Reason:§e Illegal firework height." + "\n§6Item type:§e " + inven.getType().toString() 
								+ "\n§6Name of item:§f " + inven.getItemMeta().getDisplayName() 
								+ "\n§6Item id:§e " + id + "\n§aClick me to check out the item.", id);
						return true;
					}
				} catch (Exception e) {
					return true; // unparsable flight value counts as hacked
				}
			}
			// check length of the NBT string
			if (nbti.toString().length() > 400) {
				this.informOps(p, inven, "§6Reason:§e Item was a lag firework.\n§6Item type:§e " + inven.getType().toString() + "\n§6Name of item:§f "
						+ inven.getItemMeta().getDisplayName() + "\n§6Item id:§e " + id + "\n§aClick me to check out the item.", id);
				return true;
			}
		}
		// contains attribute modifiers or custom potion effects
		if (nbti.toString().contains("generic.") || nbti.toString().contains("CustomPotionEffects")) {
			this.informOps(p,inven, "§6Reason:§e Contained illegal effects." + "\n§6Item type:§e " + inven.getType().toString() + "\n§6Name of item:§f "
					+ inven.getItemMeta().getDisplayName() + "\n§6Item id:§e " + id + "\n§aClick me to check out the item.", id);
			return true;
		}
		// check the NBT keys for the same illegal data
		if (nbti.getKeys().toString() != null && !nbti.getKeys().isEmpty()) {
			String itemString = nbti.getKeys().toString();
			if (!is1_8()) {
				if (itemString.contains("generic.") || inven.getItemMeta().isUnbreakable() || itemString.contains("CustomPotionEffects")) { // unbreakable is only checked outside 1.8
					this.informOps(p, inven, "§6Reason:§e Contained illegal effects." + "\n§6Item type:§e " + inven.getType().toString() + "\n§6Name of item:§f "
							+ inven.getItemMeta().getDisplayName() + "\n§6Item id:§e " + id + "\n§aClick me to check out the item.", id);
					return true;
				}
			} else {
				if (itemString.contains("generic.") || itemString.contains("CustomPotionEffects")) {
					this.informOps(p, inven, "§6Reason:§e Contained illegal effects." + "\n§6Item type:§e " + inven.getType().toString() + "\n§6Name of item:§f "
							+ inven.getItemMeta().getDisplayName() + "\n§6Item id:§e " + id + "\n§aClick me to check out the item.", id);
					return true;
				}
			}
		}

		// enchantment check
		if (inven.getEnchantments() != null) {
			for (Enchantment enchantment : inven.getEnchantments().keySet()) {
				if (inven.getEnchantments().get(enchantment) > 7) {
					this.informOps(p, inven, "§6Reason:§e Enchantment over 7." + "\n§6Item type:§e " + inven.getType().toString() + "\n§6Name of item:§f "
							+ inven.getItemMeta().getDisplayName() + "\n§6Item id:§e " + id + "\n§aClick me to check out the item.", id);
					return true;
				}
			}
		}

		// check overall item size
		if (inven.toString().length() > 2900) {
			if (!inven.getType().toString().equalsIgnoreCase("SKULL_ITEM")) {
				if (!inven.getType().toString().contains("BOOK") && !inven.getType().toString().contains("SHULKER")) {
					if (!inven.getType().toString().contains("DISPENSER") && !inven.getType().toString().contains("CHEST") && !inven.getType().toString().contains("DROPP")
							&& !inven.getType().toString().contains("HOPPER")) { // skulls, books and containers are exempt
						this.informOps(p, inven, "§6Reason:§e NBT tag was too large.\n§6Item type:§e " + inven.getType().toString() + "\n§6Name of item:§f "
								+ inven.getItemMeta().getDisplayName() + "\n§6Item id:§e " + id + "\n§aClick me to check out the item.", id);
						return true;
					}
				}
			}
		}
		return false;

	}

	/**
	 * Builds a six-character id, drawing each character independently from a 17-symbol alphabet.
	 * The id is scheduled to expire as soon as it is created.
	 */
	private String randomId() {
		ArrayList<String> list = new ArrayList<String>();
		String[] symbols = { "A", "B", "C", "M", "E", "F", "Z", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };
		for (int i = 0; i < 45; i++) {
			list.add(symbols[new Random().nextInt(symbols.length)]);
		}
		StringBuffer id = new StringBuffer();
		for (int i = 0; i < 6; i++) {
			id.append(list.get(i));
		}
		this.expireItem(id.toString());
		return id.toString();
	}

	/**
	 * The entry is removed 2400 ticks later, which is two minutes at the normal 20 ticks per
	 * second.
	 */
	private void expireItem(String id) {
		new BukkitRunnable() {
			@Override
			public void run() {
				if (itemsChecked.containsKey(id)) {
					itemsChecked.remove(id);
				}
			}
		}.runTaskLater(getPlugin(CHIR.class), 2400L);
	}

	/**
	 * Sends only to online holders of chir.alerts whose toggle is not "off". Clicking runs the
	 * configured command with {id} replaced, so the default template becomes /chiritem followed by
	 * the id. The type is shown in lower case with spaces for underscores, so DIAMOND_SWORD
	 * appears as "diamond sword".
	 */
	private void informOps(Player hacker, ItemStack inven, String reason, String id) {
		for (Player staff : Bukkit.getServer().getOnlinePlayers()) {
			if (staff.hasPermission("chir.alerts") && !"off".equals(alertSettings.get(staff.getName()))) {
				JSONMessage
						.create(coloredMessage("&8Removed &7" + inven.getType().toString().toLowerCase().replaceAll("_", " ") + "&8 from &7" + hacker.getDisplayName() + "&8."))
						.tooltip(reason).runCommand(getConfig().getString("command.click.get-hacked-item").replace("{id}", id)).send(staff);
			}
		}
	}

	/**
	 * The armor slots, plus the off-hand (or the held item on 1.8), are replaced with air directly
	 * instead of going through checkItem.
	 */
	private void checkSpecificItems(Player p) {
		if (itemIsHacked(p, p.getInventory().getBoots())) {
			p.getInventory().setBoots(new ItemStack(Material.AIR));
		}
		if (itemIsHacked(p, p.getInventory().getHelmet())) {
			p.getInventory().setHelmet(new ItemStack(Material.AIR));
		}
		if (itemIsHacked(p, p.getInventory().getChestplate())) {
			p.getInventory().setChestplate(new ItemStack(Material.AIR));
		}
		if (itemIsHacked(p, p.getInventory().getLeggings())) {
			p.getInventory().setLeggings(new ItemStack(Material.AIR));
		}
		if (!is1_8()) {
			if (itemIsHacked(p, p.getInventory().getItemInOffHand())) {
				p.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
			}
		} else {
			if (itemIsHacked(p, p.getItemInHand())) {
				p.setItemInHand(new ItemStack(Material.AIR));
			}
		}
	}

	/**
	 * Matches either "1_8" or "1.8" in the Bukkit version string and reads that string again on
	 * every call.
	 */
	private boolean is1_8() {
		String version = Bukkit.getBukkitVersion();
		if (version.contains("1_8") || version.contains("1.8")) {
			return true;
		}
		return false;
	}

	/**
	 * Always returns true, so Bukkit never shows the command's usage text. Dispatch compares the
	 * label the sender typed.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
		if (commandLabel.equalsIgnoreCase("chiritem")) {
			if (sender.hasPermission("chir.item")) {
				if (args.length == 0) {
					sendTranslatedMessage(sender, "&8Please enter an item id.");
					return true;
				}
				// Items go only to a sender found as an online player by name. A console sender
				// gets nothing and no message, while an unknown or expired id gets the expired
				// notice.
				Player p = Bukkit.getPlayer(sender.getName());
				if (itemsChecked.containsKey(args[0])) {
					if (itemsChecked.get(args[0]) != null && p != null) {
						// The stored stack stays in itemsChecked, so the same id can be claimed
						// again until it expires.
						p.getInventory().addItem(itemsChecked.get(args[0]));
					}
				} else {
					sender.sendMessage(coloredMessage("&8The item id &7" + args[0] + "&8 has expired."));
				}
			} else {
				this.sendTranslatedMessage(sender, "&cYou don't have the permission chir.item");
			}
		}
		if (commandLabel.equalsIgnoreCase("chiralerts")) {
			if (sender.hasPermission("chir.alerts")) {
				if (args.length == 0) {
					sendTranslatedMessage(sender, "&8Type either /chiralerts on, or /chiralerts off.");
					return true;
				}
				// The word is matched ignoring case, and the stored value is always lower-case
				// "on" or "off", which is what the alert methods compare against.
				if (args[0].equalsIgnoreCase("on")) {
					alertSettings.put(sender.getName(), "on");
					sendTranslatedMessage(sender, "&8Alerts toggled on.");
					return true;
				} else if (args[0].equalsIgnoreCase("off")) {
					alertSettings.put(sender.getName(), "off");
					sendTranslatedMessage(sender, "&8Alerts toggled off.");
					return true;
				} else {
					sendTranslatedMessage(sender, "&8Type either /chiralerts on, or /chiralerts off.");
					return true;
				}
			} 
			else{
				sendTranslatedMessage(sender, "&cYou don't have the permission chir.alerts");	
			}
		}
		return true;
	}

	/**
	 * Builds the same text as coloredMessage and sends it straight to the sender.
	 */
	private void sendTranslatedMessage(CommandSender p, String message) {
		p.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("prefix") + " " + message));
	}

	/**
	 * The config prefix, a space, then the message, with & codes translated.
	 */
	private String coloredMessage(String message) {
		return ChatColor.translateAlternateColorCodes('&', getConfig().getString("prefix") + " " + message);
	}

}
