// Stand-in for the Minecraft server's API: a loaded plugin.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
