// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.context.UseOnContext: only what MelvaDex calls.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** A right-click on a block with an item: who, with which hand and stack, on which block and face. */
public class UseOnContext {
    private final Level level;
    @Nullable
    private final Player player;
    private final ItemStack stack;
    private final BlockPos clickedPos;
    private final Direction clickedFace;

    /** The player's click with the stack in that hand, where {@code hit} says. */
    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this(player.m_9236_(), player, player.m_21120_(hand), hit.m_82425_(), hit.m_82434_());
    }

    protected UseOnContext(Level level, @Nullable Player player, ItemStack stack, BlockPos clickedPos,
                           Direction clickedFace) {
        this.level = level;
        this.player = player;
        this.stack = stack;
        this.clickedPos = clickedPos;
        this.clickedFace = clickedFace;
    }

    /** getClickedPos: the block clicked. */
    public BlockPos m_8083_() {
        return clickedPos;
    }

    /** getClickedFace. */
    public Direction m_43719_() {
        return clickedFace;
    }

    /** getLevel. */
    public Level m_43725_() {
        return level;
    }

    /** getPlayer. */
    @Nullable
    public Player m_43723_() {
        return player;
    }

    /** getItemInHand. */
    public ItemStack m_43722_() {
        return stack;
    }

    /** getHorizontalDirection: the way the player faces (north without a player). */
    public Direction m_8125_() {
        return player == null ? Direction.NORTH : Direction.m_122364_(player.m_146908_());
    }
}
