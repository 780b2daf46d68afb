package com.melvadex.block;

import net.minecraft.world.level.block.PinkPetalsBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Crimson petals (and fallen golden leaves): a carpet of one to four clumps, placed and turned
 * exactly like pink petals, whose {@code AMOUNT} and {@code FACING} the structures set.
 */
public class CrimsonPetalsBlock extends PinkPetalsBlock {

    public CrimsonPetalsBlock(BlockBehaviour.Properties props) {
        super(props);
    }
}
