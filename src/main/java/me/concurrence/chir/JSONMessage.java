/*
 * Wraps one chat component built from text with legacy color codes, lets a hover tooltip and a
 * click action be chained onto it, and sends it to a player through the Spigot chat API.
 */
package me.concurrence.chir;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.entity.Player;

public class JSONMessage {

	private final TextComponent component;

	private JSONMessage(String text) {
		component = new TextComponent(TextComponent.fromLegacyText(text));
	}

	public static JSONMessage create(String text) {
		return new JSONMessage(text);
	}

	public JSONMessage tooltip(String text) {
		component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(TextComponent.fromLegacyText(text))));
		return this;
	}

	/**
	 * Shares the click event slot with runCommand, so whichever of the two is called last decides
	 * what a click does.
	 */
	public JSONMessage suggestCommand(String command) {
		component.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command));
		return this;
	}

	public JSONMessage runCommand(String command) {
		component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
		return this;
	}

	public void send(Player player) {
		player.spigot().sendMessage(component);
	}

}
