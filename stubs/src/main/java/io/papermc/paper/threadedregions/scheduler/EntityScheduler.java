// Stand-in for the Paper server's API: runs tasks for an entity while it stays on the server.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;

public interface EntityScheduler {

    /** Runs task after delay ticks, or retired instead when the entity has left by then. */
    boolean execute(Plugin plugin, Runnable task, Runnable retired, long delay);
}
