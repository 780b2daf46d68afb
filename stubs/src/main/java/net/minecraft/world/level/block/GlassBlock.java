// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.GlassBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class GlassBlock extends Block {

    public GlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
