// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.context.BlockPlaceContext: only what MelvaDex calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/**
 * Placing a block from a click: the block goes in place of the clicked block when that one can be replaced
 * (grass, snow layers ...), otherwise beside it on the clicked face.
 */
public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;
    private final BlockPos placePos;

    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.m_43722_(), context.m_8083_(), context.m_43719_());
        this.replaceClicked = context.m_43725_().m_8055_(context.m_8083_()).m_247087_();
        this.placePos = replaceClicked ? context.m_8083_() : context.m_8083_().m_121945_(context.m_43719_());
    }

    /** getClickedPos: where the block will go. */
    @Override
    public BlockPos m_8083_() {
        return placePos;
    }

    /** Whether the block can go there: the target is replaceable. */
    public boolean canPlace() {
        return replaceClicked || m_43725_().m_8055_(placePos).m_247087_();
    }
}
