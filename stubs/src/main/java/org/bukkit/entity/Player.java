// Stand-in for the Minecraft server's API: a player, kept by the server across quits and restarts.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements HumanEntity, OfflinePlayer, CommandSender, InventoryHolder {

    private final UUID uuid;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory enderChest = new Inventory(this, 27, "Ender Chest");
    private final Set<String> permissions = new HashSet<>();
    private Location location;
    private ItemStack cursor;
    private InventoryView view;
    private boolean online;
    private boolean playedBefore;

    public Player(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() { return uuid; }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isOnline() { return online; }

    @Override
    public boolean hasPlayedBefore() { return playedBefore; }

    /** Set by the stand-in server as the player joins and quits. */
    public void setOnline(boolean online) { this.online = online; }

    /** Set by the stand-in server once it holds saved data for the player. */
    public void setPlayedBefore() { playedBefore = true; }

    /** Grants or takes back a permission, as the stand-in's perm line does. */
    public void setPermission(String permission, boolean value) {
        if (value) permissions.add(permission);
        else permissions.remove(permission);
    }

    @Override
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    @Override
    public void sendMessage(String message) { Bukkit.getServer().print("[" + name + "] " + ChatColor.stripColor(message)); }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("[" + name + "] sound " + sound);
    }

    public Location getLocation() { return location; }

    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    public Inventory getEnderChest() { return enderChest; }

    public ItemStack getItemOnCursor() { return cursor; }

    public void setItemOnCursor(ItemStack item) { cursor = item == null || item.getType().isAir() ? null : item; }

    /** The open view, or null when none is open. */
    public InventoryView getOpenInventory() { return view; }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(top, this);
        return view;
    }

    /** Fires InventoryCloseEvent for the open view; what was on the cursor goes back into the inventory. */
    public void closeInventory() {
        InventoryView closing = view;
        if (closing == null) return;
        view = null;
        Bukkit.getServer().call(new InventoryCloseEvent(closing));
        if (cursor != null && inventory.firstEmpty() >= 0) inventory.setItem(inventory.firstEmpty(), cursor);
        cursor = null;
    }

    public EntityScheduler getScheduler() {
        return (plugin, task, retired, delay) -> {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (online) task.run();
                else if (retired != null) retired.run();
            }, delay);
            return online;
        };
    }
}
