/*
 * Drives the plug-in end to end: each test writes config.yml, feeds console lines through
 * System.in to the server's main loop, captures everything printed and checks counts and patterns
 * in that text. Chat components print as "[name] {...}" JSON, so counting "[A] {" counts the
 * component messages player A received.
 */
package me.concurrence.chir;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Pattern;

import org.bukkit.craftbukkit.CraftServer;
import org.junit.jupiter.api.Test;

class CHIRTest {
	static final Path CONFIG = Paths.get("plugins/CHIR/config.yml");
	/**
	 * Appended straight after a slot number, hence the leading space: "give P 1" + HACKED becomes
	 * give P 1 POTION {CustomPotionEffects:[]}.
	 */
	static final String HACKED = " POTION {CustomPotionEffects:[]}";

	// Starts the server with this config.yml and types the lines, {id} being the last alert's item id.
	static String run(String config, String... lines) throws Exception {
		Files.createDirectories(CONFIG.getParent());
		Files.write(CONFIG, config.getBytes());
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		Iterator<String> typed = Arrays.asList(lines).iterator();
		// Each line is built only when the reader asks for the next stream, so {id} is replaced
		// using the output of the lines already run.
		System.setIn(new SequenceInputStream(new Enumeration<InputStream>() {
			public boolean hasMoreElements() {
				return typed.hasNext();
			}

			public InputStream nextElement() {
				return new ByteArrayInputStream((typed.next().replace("{id}", lastId(printed.toString())) + "\n").getBytes());
			}
		}));
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed));
		// main returns once the input runs dry, and it wraps the current System.out in a UTF-8
		// stream, which is why the captured bytes are decoded as UTF-8.
		CraftServer.main(null);
		System.setOut(out);
		return printed.toString("UTF-8");
	}

	static String lastId(String printed) {
		// The greedy leading .* makes the last /chiritem word win: output with /chiritem ab12 and
		// later /chiritem cd34 gives cd34.
		return printed.replaceAll("(?s).*/chiritem (\\w+).*", "$1");
	}

	static int count(String printed, String text) {
		// Limit -1 keeps trailing empty pieces, so pieces minus one is the number of occurrences:
		// "a,b," split on "," gives 3 pieces, count 2.
		return printed.split(Pattern.quote(text), -1).length - 1;
	}

	// slot=TYPE of each item that inv printed
	static String held(String printed) {
		// Drops every line that is not "slot: ItemStack...", so empty slots, printed as null,
		// vanish; then "36: ItemStack{AIR}" becomes "36=AIR".
		return printed.replaceAll("(?m)^(?!\\d+: ItemStack).*\n", "").replaceAll(": ItemStack.(\\w+).*\n", "=$1 ").trim();
	}

	@Test
	void enableWritesDefaultsAndKeepsPrefix() throws Exception {
		run("");
		assertEquals("prefix: '&7[&aCHIR&7]'\ncommand:\n  click:\n    armorstand-teleport: /tppos {x} {y} {z}\n    get-hacked-item: /chiritem {id}\n",
				new String(Files.readAllBytes(CONFIG)));
		assertTrue(run("prefix: '[M]'", "join A chir.item", "A /chiritem").contains("[A] [M] §8Please"));
		assertTrue(new String(Files.readAllBytes(CONFIG)).contains("prefix: '[M]'"));
	}

	@Test
	void alertsTurnOffAndClicksComeFromConfig() throws Exception {
		String out = run("command:\n  click:\n    armorstand-teleport: /tp {x} {y} {z}\n    get-hacked-item: /see {id}", "join A chir.alerts",
				"join B chir.alerts", "join C", "A /chiralerts off", "give C 1" + HACKED, "tick 40", "spawn 1 2 3 H", "A /chiralerts on", "spawn 1 2 3 H", "A /chiralerts",
				"A /chiralerts x", "C /chiralerts on");
		assertEquals(1, count(out, "[A] {"));
		assertEquals(3, count(out, "[B] {"));
		assertTrue(out.matches("(?s).*\"/see \\w{6}\".*\"/tp 1 2 3\".*"));
		assertEquals(2, count(out, "Type either"));
		assertEquals(1, count(out, "permission chir.alerts"));
	}

	@Test
	void sweepRemovesHackedItemsAndAlertsStaff() throws Exception {
		String out = run("", "join A chir.alerts", "join B", "join P", "give P 1" + HACKED, "give P 2 STONE", "give P 36" + HACKED, "give P 37" + HACKED,
				"give P 38" + HACKED, "give P 39" + HACKED, "give P 40" + HACKED, "tick 40", "inv P");
		// Slot 1 is absent because it ends empty, while armor slots 36 to 39 and off-hand slot 40
		// are expected to hold AIR.
		assertEquals("2=STONE 36=AIR 37=AIR 38=AIR 39=AIR 40=AIR", held(out));
		assertEquals(6, count(out, "[A] {"));
		assertEquals(0, count(out, "[B]"));
		// The \\n is a literal backslash and n, the way a newline appears inside the printed JSON.
		assertTrue(out.contains("illegal effects.") && out.contains(" " + lastId(out) + "\\n"));
	}

	@Test
	void useOfHackedItemIsCancelledAndSweeps() throws Exception {
		// held reads the single inv, taken before STONE is given, so both hacked items must be
		// gone after one use; only that first use is expected to be cancelled.
		String out = run("", "join P", "give P 0" + HACKED, "give P 5" + HACKED, "use P", "inv P", "give P 0 STONE", "use P");
		assertEquals("", held(out));
		assertTrue(out.matches("(?s).*cancelled: true.*cancelled: false.*"));
	}

	@Test
	void namedArmorStandIsResetAndReported() throws Exception {
		String out = run("", "join A chir.alerts", "spawn -12.7 64.9 3.2 abcdefghijklmnopqrstuvwxyz0123", "spawn 1 2 3");
		assertTrue(out.contains("0123, nameVisible=false, invulnerable=false, glowing=false, small=false, visible=true, basePlate=true"));
		assertTrue(out.contains("null, nameVisible=false, invulnerable=true"));
		// Expects the coordinates cut toward zero (-12.7 to -12, 64.9 to 64, 3.2 to 3) and the
		// 30-character name shortened to 20 characters plus "...".
		assertTrue(out.contains("/tppos -12 64 3\"") && out.contains(" abcdefghijklmnopqrst...\\n"));
		assertEquals(1, count(out, "[A] {"));
	}

	@Test
	void chiritemGivesRemovedItemUntilExpiry() throws Exception {
		String out = run("", "join A chir.alerts chir.item chir.bypass", "join B", "join P", "give P 1" + HACKED, "tick 40", "A /chiritem {id}",
				"inv A", "A /chiritem", "A /chiritem X", "B /chiritem {id}", "tick 2400", "A /chiritem {id}");
		assertEquals("0=POTION", held(out));
		assertEquals(2, count(out, "has expired."));
		assertTrue(out.contains("enter an item id.") && out.contains("permission chir.item"));
	}

	@Test
	void itemIsHackedRules() throws Exception {
		String big = String.format("%2900s", "").replace(' ', 'x');
		String out = run("", "join A chir.alerts", "join P", "give P 0 MONSTER_EGG {Size:1}", "give P 1 MONSTER_EGG {ExplosionRadius:1}",
				"give P 2 MONSTER_EGGS {DeathLootTable:1}", "give P 3 MONSTER_EGG {id:1}", "give P 4 FIREWORK {Flight:51b}", "give P 5 FIREWORK {Flight:50b}",
				"give P 6 FIREWORK {Flight:1s}", "give P 7 FIREWORK {a:" + big.substring(2500) + "}", "give P 8 SHIELD {Unbreakable:1b}",
				"give P 9 SHIELD {ench:[{id:0s,lvl:8s}]}", "give P 10 SHIELD {ench:[{id:0s,lvl:7s}]}", "give P 11 STONE {a:" + big + "}",
				"give P 12 CHEST {a:" + big + "}", "join Q chir.bypass", "give Q 13 SHIELD {Unbreakable:1b}", "tick 40", "inv P", "inv Q");
		assertEquals("3=MONSTER_EGG 5=FIREWORK 10=SHIELD 12=CHEST 13=SHIELD", held(out));
		assertEquals(8, count(out, "[A] {"));
		// Bukkit.getBukkitVersion reads this property, so this run reports 1.8.8; it is cleared
		// afterwards so later runs get the default version.
		System.setProperty("bukkit.version", "1.8.8");
		out = run("", "join P", "give P 0" + HACKED, "give P 1 SHIELD {Unbreakable:1b}", "give P 40" + HACKED, "tick 40", "inv P");
		System.clearProperty("bukkit.version");
		assertEquals("0=AIR 1=SHIELD 40=POTION", held(out));
	}
}
