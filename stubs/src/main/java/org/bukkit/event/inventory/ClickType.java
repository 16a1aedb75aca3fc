// Stand-in for the Minecraft server's API: the kind of click in an inventory.
package org.bukkit.event.inventory;

public enum ClickType { LEFT, SHIFT_LEFT, NUMBER_KEY, SWAP_OFFHAND }
