// Stand-in for the Minecraft server's API: the static entry point, answered by the running stand-in server.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        // This stub flattens the component title to plain text and drops its colours and styles,
        // whereas Paper keeps the title as a component.
        return new Inventory(holder, size, PlainTextComponentSerializer.plainText().serialize(title));
    }

    public static Player getPlayer(UUID uuid) { return server.getPlayer(uuid); }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) { return server.getOfflinePlayer(uuid); }

    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }

    public static OfflinePlayer[] getOfflinePlayers() { return server.getOfflinePlayers(); }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static BukkitScheduler getScheduler() { return server; }

    public static RegionScheduler getRegionScheduler() { return server; }

    public static AsyncScheduler getAsyncScheduler() { return server; }
}
