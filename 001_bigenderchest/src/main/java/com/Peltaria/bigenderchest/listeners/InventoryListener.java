/*
 * Guards two screens the plugin creates, told apart by their title and by having no block
 * location. In the player selector every click is cancelled: a head opens that player's chest
 * through the manager, and a sign closes the screen and hands the player to the chat search. In
 * the chest screen each click schedules a save one tick later. Closing saves the chest, drops the
 * viewer-to-owner entry and plays the close sound. The manager's viewing map is the shared state
 * that decides whose chest a save writes to.
 */
package com.Peltaria.bigenderchest.listeners;

import com.Peltaria.bigenderchest.BiggerEnderChest;
import com.Peltaria.bigenderchest.gui.SelectorGUI;
import com.Peltaria.bigenderchest.manager.EnderChestManager;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class InventoryListener implements Listener {

    private final EnderChestManager manager;
    private final SelectorGUI selector;

    public InventoryListener(EnderChestManager manager, SelectorGUI selector) {
        this.manager = manager;
        this.selector = selector;
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {

        if (!(e.getWhoClicked() instanceof Player p)) return;

        String title = e.getView().getTitle();

        // SELECTOR GUI
        if (title.equals("Select Player") && isPluginInventory(e.getView())) {

            // Cancelling stops items from being taken out of or put into the selector.
            e.setCancelled(true);

            ItemStack item = e.getCurrentItem();

            if (item == null || item.getType().isAir()) return;

            p.setItemOnCursor(null);

            if (item.getType() == Material.PLAYER_HEAD) {

                SkullMeta meta = (SkullMeta) item.getItemMeta();

                if (meta != null && meta.getOwningPlayer() != null) {
                    // The new chest view replaces the selector, and open records the head's owner
                    // so later saves go to that player.
                    manager.open(p, meta.getOwningPlayer().getUniqueId());
                }

                return;
            }

            if (item.getType() == Material.OAK_SIGN) {

                p.closeInventory();

                p.sendMessage(ChatColor.GREEN + "Type a player name or " + ChatColor.RED + "cancel");

                BiggerEnderChest.get().getSearch().startSearch(p);

                return;
            }
        }

        // ENDER CHEST
        if (!title.equals("Ender Chest")) return;

        // A container placed in the world reports a location, while the manager's inventories are
        // created without a holder and report none, so only those pass.
        if (!isPluginInventory(e.getView())) return;

        // Saving waits one tick because during the click event the inventory does not yet show the
        // result of the click. The owner is taken now and the save skipped if it has changed, since
        // a close in the same tick saves the chest and removes the viewing entry first.
        UUID target = manager.getTarget(p);
        Bukkit.getScheduler().runTaskLater(
                BiggerEnderChest.get(),
                () -> { if (target.equals(manager.getTarget(p))) manager.save(p, e.getInventory()); },
                1L
        );
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {

        if (!(e.getPlayer() instanceof Player p)) return;

        if (!e.getView().getTitle().equals("Ender Chest")) return;

        if (!isPluginInventory(e.getView())) return;

        // Save must come before remove, because save looks up the owner in the viewing map. Once
        // the entry is gone it falls back to the viewer's own UUID, and another player's chest
        // would be written over the viewer's.
        manager.save(p, e.getInventory());

        manager.remove(p);

        p.playSound(
                p.getLocation(),
                Sound.BLOCK_ENDER_CHEST_CLOSE,
                1,
                1
        );
    }

    private boolean isPluginInventory(InventoryView view) {
        return view.getTopInventory().getLocation() == null;
    }
}
