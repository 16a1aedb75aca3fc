package com.Peltaria.bigenderchest.gui;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Marks an inventory as a page of the player selector and records which page it shows.
 */
public class SelectorHolder implements InventoryHolder {

    private final int page;
    private Inventory inventory;

    public SelectorHolder(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        // Null until setInventory has been called.
        return inventory;
    }
}
