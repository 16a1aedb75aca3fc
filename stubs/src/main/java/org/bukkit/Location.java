// Stand-in for the Minecraft server's API: a block position in a world.
package org.bukkit;

import org.bukkit.block.Block;

public record Location(World world, int x, int y, int z) {

    public World getWorld() { return world; }

    public Block getBlock() { return world.getBlockAt(x, y, z); }
}
