// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.item.ClampedItemPropertyFunction: only what MelvaDex calls.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import javax.annotation.Nullable;

/** An item model property's value for a stack (kept in 0..1). */
@FunctionalInterface
public interface ClampedItemPropertyFunction {
    /** unclampedCall. */
    float m_142187_(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity holder, int seed);
}
