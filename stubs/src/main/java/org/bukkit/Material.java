// Stand-in for the Minecraft server's API: the item and block types the plugin and its runs use.
package org.bukkit;

public enum Material {
    AIR, ARROW, BEDROCK, DIAMOND, DIRT, ENDER_CHEST, OAK_SIGN, PLAYER_HEAD, STONE, TNT;

    public boolean isAir() { return this == AIR; }
}
