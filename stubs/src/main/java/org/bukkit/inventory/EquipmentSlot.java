// Stand-in for the Minecraft server's API: the hand an interaction is made with.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
