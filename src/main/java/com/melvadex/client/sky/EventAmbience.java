/*
 * Spawns particles for Aurelia's sky events around the local player, once per client tick. Each
 * tick it reads the particle density setting and four event levels from SkyState, then runs four
 * independent blocks. The first spawns a counted batch of falling embers. The other three each
 * roll for at most one particle, with a chance that scales with their event's level. Nothing runs
 * without a level and player, while the game is paused, or outside Aurelia.
 */
package com.melvadex.client.sky;

import com.melvadex.MelvaDexMod;
import com.melvadex.client.vfx.VfxParticles;
import com.melvadex.registry.ModParticles;
import com.melvadex.world.ModDimensions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Particles for the sky events in Aurelia: falling embers (more in the hot biomes), blood mist
 * on the ground, and rising motes for the star and light events. Each follows its event's level
 * from {@link SkyState}.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class EventAmbience {
    private EventAmbience() {}

    @SubscribeEvent
    public static void onTick(TickEvent.ClientTickEvent event) {
        // Only the END phase goes on, so particles are spawned once per tick and not twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null || mc.m_91104_()) return;
        if (!ModDimensions.isAurelia(level)) return;

        RandomSource r = level.f_46441_;
        double x = mc.f_91074_.m_20185_();
        double z = mc.f_91074_.m_20189_();
        float m = VfxParticles.density();
        float lamp = SkyState.eventTick(3);
        float mist = SkyState.eventTick(0);
        float starsM = SkyState.eventTick(2);
        float lightsM = SkyState.eventTick(1);

        if (lamp > 0.05F) {
            Holder<Biome> biome = level.m_204166_(mc.f_91074_.m_20183_());
            boolean arid = biome.m_203373_(MelvaDexMod.id("cinderfall_barrens"))
                    || biome.m_203373_(MelvaDexMod.id("crimson_sanctum"));
            // The count is truncated, so low levels spawn nothing: an arid biome with density 1
            // and lamp 0.5 gives 10 × 1 × 0.5 = 5 embers, and any other biome gives 1.
            int n = (int) ((arid ? 10 : 2) * m * lamp);
            for (int i = 0; i < n; i++) {
                // Embers start in a 40-block square centred on the player, 12 to 22 blocks above
                // the player's feet, and drift downwards.
                double ox = x + (r.m_188500_() - 0.5) * 40.0;
                double oz = z + (r.m_188500_() - 0.5) * 40.0;
                double oy = mc.f_91074_.m_20186_() + 12.0 + r.m_188500_() * 10.0;
                VfxParticles.spawn(level, 2, 0xFF7A2E, 1.0F, ox, oy, oz,
                        0.02, -0.08 - r.m_188500_() * 0.05, 0.01);
            }
        }
        // At mist 0.6 the chance is 0.2, so about one puff every five ticks.
        if (mist > 0.05F && r.m_188501_() < mist / 3.0F) {
            // Blood mist just above the surface.
            double ox = x + (r.m_188500_() - 0.5) * 32.0;
            double oz = z + (r.m_188500_() - 0.5) * 32.0;
            int oy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, (int) ox, (int) oz);
            level.m_7106_(ModParticles.opts(ModParticles.BLOOD_MIST), ox, oy + 0.3, oz, 0.0, 0.005, 0.0);
        }
        // Stars and lights each roll at half their level, so a full event gives a mote about every
        // other tick, 1 to 7 blocks above the top block of a column within 15 blocks.
        if (starsM > 0.05F && r.m_188501_() < starsM / 2.0F) {
            double ox = x + (r.m_188500_() - 0.5) * 30.0;
            double oz = z + (r.m_188500_() - 0.5) * 30.0;
            BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING, BlockPos.m_274561_(ox, 0, oz));
            VfxParticles.spawn(level, 7, 0xC9D8FF, 1.0F, ox,
                    top.m_123342_() + 1 + r.m_188500_() * 6.0, oz, 0.0, 0.01, 0.0);
        }
        if (lightsM > 0.05F && r.m_188501_() < lightsM / 2.0F) {
            double ox = x + (r.m_188500_() - 0.5) * 30.0;
            double oz = z + (r.m_188500_() - 0.5) * 30.0;
            BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING, BlockPos.m_274561_(ox, 0, oz));
            VfxParticles.spawn(level, 12, 0x9FFFE0, 1.0F, ox,
                    top.m_123342_() + 1 + r.m_188500_() * 6.0, oz, 0.0, 0.01, 0.0);
        }
    }
}
