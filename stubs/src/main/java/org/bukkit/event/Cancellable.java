// Stand-in for the Minecraft server's API: an event whose default action a listener can stop.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
