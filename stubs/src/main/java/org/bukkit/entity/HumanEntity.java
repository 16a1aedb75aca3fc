// Stand-in for the Minecraft server's API: a human that can open inventories.
package org.bukkit.entity;

public interface HumanEntity {

    String getName();
}
