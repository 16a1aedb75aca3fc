// Stand-in for the Minecraft server's API: a player acting on a block with one hand.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Cancelling here only sets a flag, while Bukkit's setCancelled denies both the use of the block
 * and the use of the item in hand.
 */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    private final Action action;
    private final Block block;
    private final EquipmentSlot hand;

    public PlayerInteractEvent(Player player, Action action, Block block, EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.block = block;
        this.hand = hand;
    }

    public Action getAction() { return action; }

    public Block getClickedBlock() { return block; }

    public EquipmentSlot getHand() { return hand; }
}
