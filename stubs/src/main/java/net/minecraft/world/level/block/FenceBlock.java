// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.FenceBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FenceBlock extends CrossCollisionBlock {

    public FenceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
