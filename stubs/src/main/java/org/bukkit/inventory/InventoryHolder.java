// Stand-in for the Minecraft server's API: whatever an inventory belongs to.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
