// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.FlowerBlock: only what MelvaDex calls.
package net.minecraft.world.level.block;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class FlowerBlock extends BushBlock {
    /**
     * Only stored here; Minecraft reads these for suspicious stew.
     */
    private final java.util.function.Supplier<MobEffect> effect;
    private final int duration;

    public FlowerBlock(java.util.function.Supplier<MobEffect> effect, int duration, BlockBehaviour.Properties properties) {
        super(properties);
        this.effect = effect;
        this.duration = duration;
    }
}
