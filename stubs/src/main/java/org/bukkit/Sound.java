// Stand-in for the Minecraft server's API: the sounds the plugin plays.
package org.bukkit;

public enum Sound { BLOCK_ENDER_CHEST_OPEN, BLOCK_ENDER_CHEST_CLOSE }
