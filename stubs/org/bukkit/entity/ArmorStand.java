// Bukkit stand-in.
package org.bukkit.entity;

import org.bukkit.Location;

// spawned as a hacked client makes it
public class ArmorStand extends LivingEntity {
	private final Location location;
	private final String customName;
	private boolean customNameVisible, invulnerable = true, glowing = true, small = true, visible, basePlate;

	public ArmorStand(Location location, String customName) {
		this.location = location;
		this.customName = customName;
		customNameVisible = customName != null;
	}

	/**
	 * Returns the same Location object on each call; Bukkit builds a new one per call.
	 */
	public Location getLocation() { return location; }
	public String getCustomName() { return customName; }
	public boolean isCustomNameVisible() { return customNameVisible; }
	public void setCustomNameVisible(boolean customNameVisible) { this.customNameVisible = customNameVisible; }
	public boolean isInvulnerable() { return invulnerable; }
	public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
	public boolean isGlowing() { return glowing; }
	public void setGlowing(boolean glowing) { this.glowing = glowing; }
	public boolean isSmall() { return small; }
	public void setSmall(boolean small) { this.small = small; }
	public boolean isVisible() { return visible; }
	public void setVisible(boolean visible) { this.visible = visible; }
	public boolean hasBasePlate() { return basePlate; }
	public void setBasePlate(boolean basePlate) { this.basePlate = basePlate; }

	/**
	 * Bukkit's armor stand prints only its class name, not these flags.
	 */
	public String toString() {
		return "ArmorStand{name=" + customName + ", nameVisible=" + customNameVisible + ", invulnerable=" + invulnerable + ", glowing=" + glowing
				+ ", small=" + small + ", visible=" + visible + ", basePlate=" + basePlate + "}";
	}
}
