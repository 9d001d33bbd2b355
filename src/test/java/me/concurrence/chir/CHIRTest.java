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
	static final String HACKED = " POTION {CustomPotionEffects:[]}";

	// Starts the server with this config.yml and types the lines, {id} being the last alert's item id.
	static String run(String config, String... lines) throws Exception {
		Files.createDirectories(CONFIG.getParent());
		Files.write(CONFIG, config.getBytes());
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		Iterator<String> typed = Arrays.asList(lines).iterator();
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
		CraftServer.main(null);
		System.setOut(out);
		return printed.toString("UTF-8");
	}

	static String lastId(String printed) {
		return printed.replaceAll("(?s).*/chiritem (\\w+).*", "$1");
	}

	static int count(String printed, String text) {
		return printed.split(Pattern.quote(text), -1).length - 1;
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
}
