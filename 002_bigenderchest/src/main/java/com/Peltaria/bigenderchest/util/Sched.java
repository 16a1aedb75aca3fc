package com.Peltaria.bigenderchest.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Hands tasks to Paper's region-aware schedulers, which Paper and Folia both have: the player's own
 * scheduler for work on a viewer, the region scheduler for work on a block, and the async
 * scheduler for work off the server threads.
 */
public final class Sched {

    private Sched() {
    }

    /** Runs the task on the player's scheduler on the next tick; dropped if the player has left. */
    public static void entity(Plugin plugin, Player player, Runnable task) {
        entityLater(plugin, player, task, 1L);
    }

    public static void entityLater(Plugin plugin, Player player, Runnable task, long delayTicks) {
        player.getScheduler().execute(plugin, task, null, delayTicks);
    }

    /** Runs the task on the region thread that owns the location. */
    public static void region(Plugin plugin, Location location, Runnable task) {
        Bukkit.getRegionScheduler().execute(plugin, location, task);
    }

    public static void async(Plugin plugin, Runnable task) {
        Bukkit.getAsyncScheduler().runNow(plugin, t -> task.run());
    }
}
