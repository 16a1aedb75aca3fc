// Stand-in for the Minecraft server's API: a player's 36 slots and the item in the off hand.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {

    private ItemStack offHand;

    public PlayerInventory(InventoryHolder holder) {
        super(holder, 36, "Inventory");
    }

    public ItemStack getItemInOffHand() { return offHand; }

    public void setItemInOffHand(ItemStack item) { offHand = item; }
}
