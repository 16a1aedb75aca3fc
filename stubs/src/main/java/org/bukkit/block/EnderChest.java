// Stand-in for the Minecraft server's API: an ender chest block, whose lid changes are printed.
package org.bukkit.block;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class EnderChest extends BlockState implements Lidded {

    public EnderChest(Block block) { super(block); }

    @Override
    public void open() { lid("open"); }

    @Override
    public void close() { lid("closed"); }

    private void lid(String state) {
        Location l = block.getLocation();
        Bukkit.getServer().print("lid " + state + " at " + l.x() + " " + l.y() + " " + l.z());
    }
}
