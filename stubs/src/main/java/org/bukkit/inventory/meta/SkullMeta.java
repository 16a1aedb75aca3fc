// Stand-in for the Minecraft server's API: a player head's owner.
package org.bukkit.inventory.meta;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {

    private UUID owner;

    public OfflinePlayer getOwningPlayer() { return owner == null ? null : Bukkit.getOfflinePlayer(owner); }

    public boolean setOwningPlayer(OfflinePlayer player) {
        owner = player == null ? null : player.getUniqueId();
        return true;
    }

    /** Sets the owner by UUID alone, as a stored head is read back. */
    public void setOwner(UUID owner) { this.owner = owner; }

    @Override
    public SkullMeta clone() { return (SkullMeta) super.clone(); }
}
