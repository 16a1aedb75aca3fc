// Stand-in for the Minecraft server's API: the state of a block.
package org.bukkit.block;

public class BlockState {

    protected final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
}
