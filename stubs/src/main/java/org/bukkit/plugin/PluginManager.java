// Stand-in for the Minecraft server's API: where listeners are registered.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    /** Registers each public @EventHandler method of the listener. */
    void registerEvents(Listener listener, Plugin plugin);
}
