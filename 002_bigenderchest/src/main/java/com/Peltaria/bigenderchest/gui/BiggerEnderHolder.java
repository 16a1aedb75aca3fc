/*
 * Tags an inventory as a stash view and records whose stash it shows; setInventory must be called
 * once the inventory exists, or getInventory returns null.
 */
package com.Peltaria.bigenderchest.gui;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class BiggerEnderHolder implements InventoryHolder {

    private final UUID target;
    private Inventory inventory;

    public BiggerEnderHolder(UUID target) {
        this.target = target;
    }

    public UUID getTarget() {
        return target;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
