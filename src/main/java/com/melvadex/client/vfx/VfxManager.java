/*
 * Keeps one shared list of client-side visual effects and drives it from Forge events. Packets
 * enter through spawn, which maps each packet kind to a concrete effect class. Client code can
 * instead pass a ready-built effect to add, and both append to the same list. Each client tick
 * advances every effect and drops those that report expiry or throw. Each frame renders the
 * effects within cull range, then the blade, then the sprite batch. Unloading a level for which
 * m_5776_() is true resets the list and the other client stores.
 */
package com.melvadex.client.vfx;

import com.melvadex.MelvaDexMod;
import com.melvadex.client.vfx.sprite.PxBatch;
import com.melvadex.client.vfx.sprite.PxEffects;
import com.melvadex.client.vfx.sprite.PxLayers;
import com.melvadex.config.ClientConfig;
import com.melvadex.network.VfxPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only registry that ticks and renders every active VFX each frame.
 *
 * <p>Effects are added from packets and directly by client-side code. The number of live effects
 * is capped. Rendering hooks {@code AFTER_PARTICLES}.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class VfxManager {

    /**
     * Shared by spawn, add, both event handlers and the unload handler. It has no synchronization,
     * and effects are ticked and rendered in the order they were added.
     */
    private static final List<VfxEffect> EFFECTS = new ArrayList<>();
    /**
     * Absolute limit used by add; spawn uses a density-scaled limit derived from it instead.
     */
    private static final int HARD_CAP = 384;

    private VfxManager() {}

    /** Spawns an effect described by a {@link VfxPacket}. Ignored without a level or once the density-scaled cap is reached. */
    public static void spawn(VfxPacket packet) {
        // Packets that arrive while f_91073_ is null are dropped, not queued.
        if (Minecraft.m_91087_().f_91073_ == null) {
            return;
        }
        // The cap scales with the configured density, plus a fixed allowance.
        if (EFFECTS.size() >= HARD_CAP * ClientConfig.vfxDensity() + 32.0F) {
            return;
        }
        // This switch expression has no default branch, so every packet kind must map to a class
        // here, and a new kind without a case will not compile.
        VfxEffect effect = switch (packet.kind()) {
            case RING -> new VfxEffects.Ring(packet);
            case SHOCKWAVE -> new VfxEffects.Shockwave(packet);
            case DECAL -> new VfxEffects.Decal(packet);
            case TELEGRAPH_CIRCLE -> new VfxEffects.TelegraphCircle(packet);
            case TELEGRAPH_LINE -> new VfxEffects.TelegraphLine(packet);
            case TELEGRAPH_CONE -> new VfxEffects.TelegraphCone(packet);
            case PILLAR -> new VfxEffects.Pillar(packet);
            case BEAM -> new VfxEffects.Beam(packet);
            case ATTACHED_BEAM -> new VfxEffects.AttachedBeam(packet);
            case FLASH -> new VfxEffects.Flash(packet);
            case SLASH -> new VfxEffects.Slash(packet);
            case DOME -> new VfxEffects.Dome(packet);
            case LIGHTNING -> new VfxEffects.Lightning(packet);
            case BURST -> new VfxEffects.Burst(packet);
            case TRAIL -> new VfxEffects.Trail(packet);
            case SPIRAL -> new VfxEffects.Spiral(packet);
            case AURA -> new VfxEffects.Aura(packet);
            case RIFT -> new AstralEffects.Rift(packet);
            case ORB -> new AstralEffects.Orb(packet);
            case CRACKS -> new AstralEffects.Cracks(packet);
            case BOLT -> new AstralEffects.Bolt(packet);
            case SWEEP -> new AstralEffects.Sweep(packet);
            case STAR -> new AstralEffects.Star(packet);
            case CRESCENT -> new AstralEffects.Crescent(packet);
            case WAVE -> new WaterEffects.Wave(packet);
            case WHIRLPOOL -> new WaterEffects.Whirlpool(packet);
            case GEYSER -> new WaterEffects.Geyser(packet);
            case SPLASH -> new WaterEffects.Splash(packet);
            case FLOOD -> new WaterEffects.Flood(packet);
            case LASH -> new WaterEffects.Lash(packet);
            case CINDER_ARC -> new FireEffects.CinderArc(packet);
            case PYRE -> new FireEffects.Pyre(packet);
            case SIGIL -> new FireEffects.Sigil(packet);
            case WISP -> new GraveEffects.Wisp(packet);
            case GRASP -> new GraveEffects.Grasp(packet);
            case CHAIN -> new GraveEffects.ChainLine(packet);
            case FLAIL -> new GraveEffects.Flail(packet);
            case NIGHT -> new GraveEffects.Night(packet);
            case ARROW -> new HuntEffects.Arrow(packet);
            case THREAD -> new HuntEffects.Thread(packet);
            case MARK -> new HuntEffects.Mark(packet);
            case MARK_CLEAR -> new HuntEffects.Clear(packet);
            case SNARE -> new HuntEffects.Snare(packet);
            case MOONFALL -> new HuntEffects.Moonfall(packet);
            case HUNT_RIDE -> new HuntEffects.Ride(packet);
            case MISSILE -> new CommonEffects.Missile(packet);
            case PATCH -> new CommonEffects.Patch(packet);
            case ICE_LANCE -> new FrostEffects.Lance(packet);
            case ICE_SPIKES -> new FrostEffects.Spikes(packet);
            case ICICLE -> new FrostEffects.Icicle(packet);
            case AURORA_BEAM -> new FrostEffects.AuroraBeam(packet);
            case BLIZZARD -> new FrostEffects.Blizzard(packet);
            case ABSOLUTE -> new FrostEffects.Absolute(packet);
            case AURORA_FALL -> new FrostEffects.AuroraFall(packet);
            case PX_SPRITE -> new PxEffects.Sprite(packet);
            case PX_ZONE -> new PxEffects.Zone(packet);
            case PX_ZONE_CLEAR -> new PxEffects.ZoneClear(packet);
            case PX_TELEGRAPH -> new PxEffects.Telegraph(packet);
            case PX_WAVE -> new PxEffects.Wave(packet);
            case PX_CARD -> new PxLayers.Card(packet);
            case PX_EMIT -> new PxLayers.Motes(packet);
            case PX_BOLT -> new PxLayers.Bolt(packet);
            case PX_RING -> new PxLayers.Ring(packet);
            case PX_SMEAR -> new PxLayers.Smear(packet);
            case PX_LINKS -> new PxLayers.Links(packet);
        };
        EFFECTS.add(effect);
    }

    /** Adds a pre-built effect directly, subject to the hard cap. */
    public static void add(VfxEffect effect) {
        // Strict less-than keeps this path from growing the list past 384; when the list is full,
        // the effect is silently discarded.
        if (EFFECTS.size() < HARD_CAP) {
            EFFECTS.add(effect);
        }
    }

    /**
     * Counts every live effect, including those currently outside cull range.
     */
    public static int count() {
        return EFFECTS.size();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The tick event fires in both phases, and acting only on END advances each effect once
        // per client tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            // While f_91073_ is null, leftover effects are discarded instead of ticked.
            EFFECTS.clear();
            return;
        }
        if (mc.m_91104_()) {
            return; // don't advance long-lived effects behind a menu
        }
        // An explicit iterator lets expired effects be removed mid-loop without a
        // ConcurrentModificationException.
        Iterator<VfxEffect> iterator = EFFECTS.iterator();
        while (iterator.hasNext()) {
            VfxEffect effect = iterator.next();
            boolean expired;
            try {
                expired = effect.tick(mc.f_91073_);
            } catch (RuntimeException ex) {
                MelvaDexMod.LOGGER.warn("Dropping broken effect {}", effect.getClass().getSimpleName(), ex);
                expired = true;
            }
            if (expired) {
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Effects draw once per frame at this stage, and every other stage is ignored.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        // The blade may still have work to render even with no effects running.
        if (EFFECTS.isEmpty() && !SaberFx.hasWork()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        // One context is built per frame and shared by every effect, the blade and the batch
        // flush. It carries the pose matrix, camera, buffer source, partial tick and level.
        VfxContext ctx = new VfxContext(event.getPoseStack().m_85850_().m_252922_(), event.getCamera(),
                mc.m_91269_().m_110104_(), event.getPartialTick(), mc.f_91073_);
        for (VfxEffect effect : EFFECTS) {
            double cull = effect.cullDistance();
            // Squared distances avoid a square root: a cull distance of 64 gives a threshold of
            // 4096. Effects beyond it skip rendering but still tick.
            if (ctx.distanceSqr(effect.getX(), effect.getY(), effect.getZ()) > cull * cull) {
                continue;
            }
            try {
                effect.render(ctx);
            } catch (RuntimeException ex) {
                MelvaDexMod.LOGGER.debug("Effect render failed", ex);
            }
        }
        try {
            SaberFx.render(ctx);
        } catch (RuntimeException ex) {
            MelvaDexMod.LOGGER.debug("Blade render failed", ex);
        }
        // Sprite geometry is flushed after all effects and the blade have queued theirs.
        PxBatch.flush(ctx);
        // Runs after PxBatch.flush, once every step above has queued its geometry for this frame.
        ctx.buffers.m_109911_();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // The client stores are cleared only for levels where m_5776_() returns true; any other
        // unload leaves them as they are.
        if (event.getLevel().m_5776_()) {
            // All four stores are reset together, so no effect, blade work or batched sprite
            // carries over past the level.
            EFFECTS.clear();
            SaberFx.clear();
            PxBatch.clear();
            PxLayers.forget();
        }
    }
}
