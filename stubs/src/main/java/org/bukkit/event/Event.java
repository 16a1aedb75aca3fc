// Stand-in for the Minecraft server's API: an event; one that implements Cancellable uses the flag
// kept here, and a cancelled event's default action does not happen.
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
