/*
 * Opens a chest-sized inventory filled with any owner's stored contents and remembers, for each
 * viewer, whose contents are shown, so saves write back to the right owner. For a viewer looking
 * at someone else's chest, open must come before save. Without an entry, both save and getTarget
 * treat the viewer as the owner.
 */
package com.Peltaria.bigenderchest.manager;

import com.Peltaria.bigenderchest.storage.StorageManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class EnderChestManager {

    private final StorageManager storage;
    /**
     * Maps viewer UUID to owner UUID. open adds an entry and remove drops it when the chest screen
     * closes.
     */
    private final Map<UUID, UUID> viewing = new HashMap<>();

    public EnderChestManager(StorageManager storage) {
        this.storage = storage;
    }

    public void open(Player viewer, UUID target) {

        // The size comes from the viewer's permissions, not the owner's.
        int size = getSize(viewer);

        Inventory inv = Bukkit.createInventory(
                null,
                size,
                "Ender Chest"
        );

        storage.load(target, inv);

        viewing.put(viewer.getUniqueId(), target);

        viewer.openInventory(inv);
        viewer.playSound(viewer.getLocation(), Sound.BLOCK_ENDER_CHEST_OPEN, 1, 1);
    }

    /**
     * Checks from largest down so the highest granted tier wins. For example, a player holding
     * both the 36 and 54 permissions gets 54, and a player with none gets the vanilla 27.
     */
    private int getSize(Player player) {

        if (player.hasPermission("enderchest.slot.54")) return 54;
        if (player.hasPermission("enderchest.slot.45")) return 45;
        if (player.hasPermission("enderchest.slot.36")) return 36;

        return 27;
    }

    public void save(Player p, Inventory inv) {

        UUID target = viewing.getOrDefault(
                p.getUniqueId(),
                p.getUniqueId()
        );

        storage.save(target, inv);
    }

    public void remove(Player p) {
        viewing.remove(p.getUniqueId());
    }

    public UUID getTarget(Player p) {
        return viewing.getOrDefault(p.getUniqueId(), p.getUniqueId());
    }
}
