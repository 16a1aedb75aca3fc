// Stand-in for the Minecraft server's API: the block at one location.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public record Block(Location location) {

    public Location getLocation() { return location; }

    public Material getType() { return location.getWorld().typeAt(location); }

    public void setType(Material type) { location.getWorld().setTypeAt(location, type); }

    public BlockState getState() {
        return getType() == Material.ENDER_CHEST ? new EnderChest(this) : new BlockState(this);
    }
}
