// Stand-in for the Minecraft server's API: a block whose lid can be raised and lowered.
package org.bukkit.block;

public interface Lidded {

    void open();

    void close();
}
