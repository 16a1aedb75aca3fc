// Stand-in for the Minecraft server's API: an item's display name.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

/**
 * Keeps only a display name, unlike Bukkit's ItemMeta with lore and enchantments.
 */
public class ItemMeta implements Cloneable {

    private Component displayName;

    public boolean hasDisplayName() { return displayName != null; }

    public Component displayName() { return displayName; }

    public void displayName(Component displayName) { this.displayName = displayName; }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
