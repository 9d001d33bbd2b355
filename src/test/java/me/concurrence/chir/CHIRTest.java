package me.concurrence.chir;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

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

	@Test
	void enableWritesDefaultsAndKeepsPrefix() throws Exception {
		run("");
		assertEquals("prefix: '&7[&aCHIR&7]'\ncommand:\n  click:\n    armorstand-teleport: /tppos {x} {y} {z}\n    get-hacked-item: /chiritem {id}\n",
				new String(Files.readAllBytes(CONFIG)));
		assertTrue(run("prefix: '[M]'", "join A chir.item", "A /chiritem").contains("[A] [M] §8Please"));
		assertTrue(new String(Files.readAllBytes(CONFIG)).contains("prefix: '[M]'"));
	}
}
