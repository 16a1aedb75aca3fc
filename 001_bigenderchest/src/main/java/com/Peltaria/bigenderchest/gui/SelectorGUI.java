package com.Peltaria.bigenderchest.gui;

import com.Peltaria.bigenderchest.manager.EnderChestManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class SelectorGUI {

    private static final int SIZE = 54;

    private final EnderChestManager manager;

    public SelectorGUI(EnderChestManager manager) {
        this.manager = manager;
    }

    public void open(Player player) {

        // InventoryListener knows the selector by this title and the null location of an
        // inventory made without a holder.
        Inventory inv = Bukkit.createInventory(null, SIZE, "Select Player");

        int slot = 0;

        for (Player online : Bukkit.getOnlinePlayers()) {

            // The last slot is kept for the search sign.
            if (slot >= SIZE - 1) break;

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwningPlayer(online);
            head.setItemMeta(meta);

            inv.setItem(slot++, head);
        }

        inv.setItem(SIZE - 1, new ItemStack(Material.OAK_SIGN));

        player.openInventory(inv);
    }
}
