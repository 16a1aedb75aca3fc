package com.Peltaria.bigenderchest.gui;

import com.Peltaria.bigenderchest.BiggerEnderChest;
import com.Peltaria.bigenderchest.manager.EnderChestManager;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Pages through the heads of every player the server knows; the bottom row holds the page arrows
 * and the search sign that InventoryListener acts on.
 */
public class SelectorGUI {

    /** Heads per page: the top five rows of a six-row inventory. */
    private static final int PAGE_SIZE = 45;

    private final BiggerEnderChest plugin;
    private final EnderChestManager manager;

    public SelectorGUI(BiggerEnderChest plugin, EnderChestManager manager) {
        this.plugin = plugin;
        this.manager = manager;
    }

    public void open(Player player, int page) {
        OfflinePlayer[] players = Bukkit.getOfflinePlayers();
        SelectorHolder holder = new SelectorHolder(page);
        Inventory inv = Bukkit.createInventory(holder, PAGE_SIZE + 9, Component.text("Select Player"));
        // The holder must point back at the inventory before anyone opens it.
        holder.setInventory(inv);
        for (int s = 0; s < PAGE_SIZE && page * PAGE_SIZE + s < players.length; s++) {
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setOwningPlayer(players[page * PAGE_SIZE + s]);
            head.setItemMeta(meta);
            inv.setItem(s, head);
        }
        inv.setItem(PAGE_SIZE, button(Material.ARROW, "Previous Page"));
        inv.setItem(PAGE_SIZE + 4, button(Material.OAK_SIGN, "Search Player"));
        inv.setItem(PAGE_SIZE + 8, button(Material.ARROW, "Next Page"));
        player.openInventory(inv);
    }

    public boolean hasNextPage(int page) {
        return (page + 1) * PAGE_SIZE < Bukkit.getOfflinePlayers().length;
    }

    /** The owner of a selector head, or null when the item carries none. */
    public UUID readTarget(ItemStack head) {
        if (!(head.getItemMeta() instanceof SkullMeta meta) || meta.getOwningPlayer() == null) {
            return null;
        }
        return meta.getOwningPlayer().getUniqueId();
    }

    private ItemStack button(Material type, String name) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(name));
        item.setItemMeta(meta);
        return item;
    }
}
