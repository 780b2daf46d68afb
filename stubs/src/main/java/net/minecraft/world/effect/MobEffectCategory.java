// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffectCategory: only what MelvaDex calls.
package net.minecraft.world.effect;

/** Whether an effect helps or harms. */
public enum MobEffectCategory {
    BENEFICIAL,
    HARMFUL,
    NEUTRAL
}
