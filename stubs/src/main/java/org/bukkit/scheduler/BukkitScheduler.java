// Stand-in for the Minecraft server's API: runs tasks on the main thread.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs the task on the next tick. */
    void runTask(Plugin plugin, Runnable task);

    void runTaskLater(Plugin plugin, Runnable task, long delay);
}
