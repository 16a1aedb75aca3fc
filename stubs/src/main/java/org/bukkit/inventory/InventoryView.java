// Stand-in for the Minecraft server's API: an open inventory above the player's own; raw slots
// count the top first, then the player's 36 slots.
package org.bukkit.inventory;

import org.bukkit.entity.Player;

public class InventoryView {

    private final Inventory top;
    private final Player player;

    public InventoryView(Inventory top, Player player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() { return top; }

    public Inventory getBottomInventory() { return player.getInventory(); }

    public Player getPlayer() { return player; }

    public String getTitle() { return top.title; }

    public Inventory getInventory(int rawSlot) { return rawSlot < top.getSize() ? top : getBottomInventory(); }

    public int convertSlot(int rawSlot) { return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize(); }
}
