// Stand-in for the Minecraft server's API: a named world holding the blocks placed in it.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {

    private final String name;
    private final Map<Location, Material> blocks = new HashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) { return new Block(new Location(this, x, y, z)); }

    public Material typeAt(Location location) { return blocks.getOrDefault(location, Material.AIR); }

    public void setTypeAt(Location location, Material type) { blocks.put(location, type); }
}
