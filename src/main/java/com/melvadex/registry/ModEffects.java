/*
 * Registers three mob effects under the melvadex namespace: two wards that share the Ward class,
 * where a constructor flag picks frost or fire handling, and a marker effect.
 */
package com.melvadex.registry;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects
{
    private ModEffects()
    {
    }

    /**
     * Must stay above the entries, since static fields initialize in order.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "melvadex");

    /** Frost ward. Keeps clearing the holder's frozen ticks while it lasts. */
    public static final RegistryObject<MobEffect> RIMEWARD =
            EFFECTS.register("rimeward", () -> new Ward(0x7FD8FF, true));

    /** Ember ward. Puts out fire on the holder while it lasts. */
    public static final RegistryObject<MobEffect> EMBERWARD =
            EFFECTS.register("emberward", () -> new Ward(0xFF7A2E, false));

    /** Marker effect with no tick behaviour of its own. */
    public static final RegistryObject<MobEffect> BORROWED_EMBER =
            EFFECTS.register("borrowed_ember", () -> new Marker(0xFF7A2E));

    public static final float WARD_FACTOR = 0.6F;

    /**
     * Beneficial effect: on each tick it clears frozen ticks when frost is set, and otherwise puts
     * out the holder only while the m_6060_ check passes; the amplifier is ignored.
     */
    public static final class Ward extends MobEffect
    {
        private final boolean frost;

        Ward(int color, boolean frost)
        {
            super(MobEffectCategory.BENEFICIAL, color);
            this.frost = frost;
        }

        @Override
        public void m_6742_(LivingEntity entity, int amplifier)
        {
            if (frost)
            {
                entity.m_146917_(0);
            }
            else if (entity.m_6060_())
            {
                entity.m_20095_();
            }
        }

        @Override
        public boolean m_6584_(int duration, int amplifier)
        {
            // The effect ticks only when the remaining duration is a multiple of 5, so a 100-tick
            // ward acts at 100, 95, 90 and so on, not every tick.
            return duration % 5 == 0;
        }
    }

    public static final class Marker extends MobEffect
    {
        Marker(int color)
        {
            super(MobEffectCategory.BENEFICIAL, color);
        }
    }
}
