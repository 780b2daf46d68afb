/*
 * Wires the mod's client-side visuals into Forge's mod event bus during startup. Each handler
 * answers one registration event: entity and block-entity renderers, item model properties, the
 * sky shader, reload listeners, dimension sky effects, colour handlers, HUD overlays and particle
 * providers. The handlers share no state with each other, and Forge decides when each one runs.
 * Two private helpers build particle providers from a CWParticle.Behavior. The outdoors helper
 * also adds a gate that reads CryptAtmosphere's mood each time a particle would spawn.
 */
package com.melvadex.client;

import com.melvadex.MelvaDexMod;
import com.melvadex.block.entity.DeedBannerBlockEntity;
import com.melvadex.client.cinematic.CinematicDirector;
import com.melvadex.client.fight.CounterBeaconRenderer;
import com.melvadex.client.fight.FightPropRenderer;
import com.melvadex.client.fight.GaugeHud;
import com.melvadex.client.fx.ScreenEffects;
import com.melvadex.client.particle.CWParticle;
import com.melvadex.client.particle.PetalParticle;
import com.melvadex.client.renderer.AldricRenderer;
import com.melvadex.client.renderer.AstralRenderers;
import com.melvadex.client.renderer.AstrarchRenderer;
import com.melvadex.client.renderer.ColossusRenderer;
import com.melvadex.client.renderer.CommonMobRenderer;
import com.melvadex.client.renderer.ConstructRenderers;
import com.melvadex.client.renderer.CryoOrbRenderer;
import com.melvadex.client.renderer.CryptMobRenderer;
import com.melvadex.client.renderer.DamaRenderer;
import com.melvadex.client.renderer.EmberRoseRenderer;
import com.melvadex.client.renderer.FrostSpikeRenderer;
import com.melvadex.client.renderer.HoundRenderer;
import com.melvadex.client.renderer.HuntressRenderer;
import com.melvadex.client.renderer.IsvardRenderer;
import com.melvadex.client.renderer.KeeperRenderer;
import com.melvadex.client.renderer.LumenSteedRenderer;
import com.melvadex.client.renderer.MobRenderers;
import com.melvadex.client.renderer.NpcRenderer;
import com.melvadex.client.renderer.PaleStagRenderer;
import com.melvadex.client.renderer.block.BladeTrapRenderer;
import com.melvadex.client.renderer.block.FogGateRenderer;
import com.melvadex.client.renderer.block.LumenShrineRenderer;
import com.melvadex.client.sky.AureliaSkyEffects;
import com.melvadex.client.sky.CryptAtmosphere;
import com.melvadex.client.sky.SkyAssets;
import com.melvadex.client.story.ClientStory;
import com.melvadex.client.story.Portraits;
import com.melvadex.client.story.StoryHud;
import com.melvadex.item.LumenFlaskItem;
import com.melvadex.item.story.GuidingWickItem;
import com.melvadex.particle.CWParticleOptions;
import com.melvadex.registry.ModBlockEntities;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * Subscribes on the MOD bus and only on the client distribution, so a dedicated server never loads
 * this class or the renderer classes it references.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.MOD,
                        value = Dist.CLIENT)
public final class ClientSetup {

    /**
     * Holds only static event handlers, so the class is never instantiated.
     */
    private ClientSetup() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each registration pairs a registered entity type with a factory that Forge calls once
        // the renderer context exists. The RegistryObject must already be populated when this
        // event fires.
        event.registerEntityRenderer(ModEntities.CRIMSON_WITCH.get(), DamaRenderer::new);
        event.registerEntityRenderer(ModEntities.FIGHT_PROP.get(), FightPropRenderer::new);
        event.registerEntityRenderer(ModEntities.COUNTER_BEACON.get(),
                CounterBeaconRenderer::new);
        // NoopRenderer draws nothing, so the illusion, meteor, nova ring and camera-shake entities
        // have no model of their own through this path.
        event.registerEntityRenderer(ModEntities.CRIMSON_WITCH_ILLUSION.get(),
                net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.EMBER_ROSE.get(), EmberRoseRenderer::new);
        event.registerEntityRenderer(ModEntities.CRYO_ORB.get(), CryoOrbRenderer::new);
        event.registerEntityRenderer(ModEntities.FROST_SPIKE.get(), FrostSpikeRenderer::new);
        event.registerEntityRenderer(ModEntities.METEOR.get(),
                net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.NOVA_RING.get(),
                net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.LUMEN_STEED.get(), LumenSteedRenderer::new);
        event.registerEntityRenderer(ModEntities.PETAL_WISP.get(), MobRenderers.PetalWisp::new);
        // Static factory methods such as CommonMobRenderer::wraith fit the same provider shape as
        // constructor references, letting one renderer class serve several mobs with different
        // settings.
        event.registerEntityRenderer(ModEntities.EMBER_WRAITH.get(), CommonMobRenderer::wraith);
        event.registerEntityRenderer(ModEntities.FROST_WEAVER.get(), CommonMobRenderer::weaver);
        event.registerEntityRenderer(ModEntities.STAR_JELLY.get(), MobRenderers.StarJelly::new);
        event.registerEntityRenderer(ModEntities.VERMILION_SENTINEL.get(),
                CommonMobRenderer::sentinel);
        event.registerEntityRenderer(ModEntities.BOG_LURKER.get(), CommonMobRenderer::lurker);
        event.registerEntityRenderer(ModEntities.CHOIR_SKELETON.get(),
                CryptMobRenderer::chorister);
        event.registerEntityRenderer(ModEntities.OSSUARY_CRAWLER.get(),
                CryptMobRenderer::crawler);
        event.registerEntityRenderer(ModEntities.RELIQUARY_MIMIC.get(),
                CryptMobRenderer::mimic);
        event.registerEntityRenderer(ModEntities.KNIGHT_CAPTAIN.get(), AldricRenderer::new);
        event.registerEntityRenderer(ModEntities.TIDEBOUND_COLOSSUS.get(),
                ColossusRenderer::new);
        event.registerEntityRenderer(ModEntities.CRYPT_KEEPER.get(), KeeperRenderer::new);
        event.registerEntityRenderer(ModEntities.SCARLET_HUNTRESS.get(),
                HuntressRenderer::new);
        event.registerEntityRenderer(ModEntities.BLOOD_HOUND.get(), HoundRenderer::new);
        event.registerEntityRenderer(ModEntities.ISVARD.get(), IsvardRenderer::new);
        event.registerEntityRenderer(ModEntities.PALE_STAG.get(), PaleStagRenderer::new);
        // Block-entity renderers go through the same event as entity renderers, interleaved with
        // the entity registrations.
        event.registerBlockEntityRenderer(ModBlockEntities.LUMEN_SHRINE.get(),
                LumenShrineRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.FOG_GATE.get(), FogGateRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.BLADE_TRAP.get(),
                BladeTrapRenderer::new);
        // Five entity types share AstrarchRenderer; a change to that renderer affects all of them.
        event.registerEntityRenderer(ModEntities.ASTRARCH.get(), AstrarchRenderer::new);
        event.registerEntityRenderer(ModEntities.ASTRARCH_ECHO.get(), AstrarchRenderer::new);
        event.registerEntityRenderer(ModEntities.ORDER_DUELIST.get(), AstrarchRenderer::new);
        event.registerEntityRenderer(ModEntities.ORDER_ASTRONOMER.get(), AstrarchRenderer::new);
        event.registerEntityRenderer(ModEntities.ORDER_BLADEMASTER.get(), AstrarchRenderer::new);
        event.registerEntityRenderer(ModEntities.ASTRAL_CONSTRUCT.get(),
                ConstructRenderers.Construct::new);
        event.registerEntityRenderer(ModEntities.MERIDIAN_SENTRY.get(),
                ConstructRenderers.Sentry::new);
        event.registerEntityRenderer(ModEntities.THROWN_SABER.get(), AstralRenderers.ThrownSaber::new);
        event.registerEntityRenderer(ModEntities.DEBRIS.get(), AstralRenderers.Debris::new);
        event.registerEntityRenderer(ModEntities.CAMERA_SHAKE.get(),
                net.minecraft.client.renderer.entity.NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.NPC.get(), NpcRenderer::new);
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers each ItemProperties registration to the main thread, because setup
        // events run in parallel and the property registry is not meant for concurrent writes. The
        // flask reports 1 whenever charges is zero or negative, and 0 otherwise.
        event.enqueueWork(() -> ItemProperties.register(ModItems.LUMEN_FLASK.get(),
                MelvaDexMod.id("empty"),
                (stack, level, holder, seed) -> LumenFlaskItem.charges(stack) <= 0 ? 1F : 0F));
        // Reuses the vanilla "blocking" property name. It reports 1 only when there is a holder,
        // the holder passes the first check, and the holder's current item is this exact stack by
        // reference, not an equal copy.
        event.enqueueWork(() -> ItemProperties.register(ModItems.BROKEN_CREST.get(),
                ResourceLocation.withDefaultNamespace("blocking"),
                (stack, level, holder, seed) -> holder != null && holder.m_6117_()
                        && holder.m_21211_() == stack ? 1F : 0F));
        // Without a holder the wick leans toward the local player.
        event.enqueueWork(() -> ItemProperties.register(ModItems.GUIDING_WICK.get(),
                MelvaDexMod.id("lean"),
                (stack, level, holder, seed) -> GuidingWickItem.lean(stack,
                        holder != null ? holder
                                : Minecraft.m_91087_().f_91074_)));
        // Both Dawnless properties are registered in one queued task and use the vanilla bow's
        // "pull" and "pulling" names, so its model overrides can key on them.
        event.enqueueWork(() -> {
            // Pull is the difference of the two counts divided by 20, with no clamping. A
            // difference of 10 gives 0.5, 20 gives 1.0, and anything past 20 gives more than 1.
            // Without a holder, or when the holder's item is a different stack, it is 0.
            ItemProperties.register(ModItems.DAWNLESS.get(),
                    ResourceLocation.withDefaultNamespace("pull"),
                    (stack, level, holder, seed) -> holder != null
                            && holder.m_21211_() == stack
                                    ? (stack.m_41779_() - holder.m_21212_())
                                            / 20F
                                    : 0F);
            // Pulling mirrors the blocking check above: 1 only while the holder passes its first
            // check and is holding this exact stack.
            ItemProperties.register(ModItems.DAWNLESS.get(),
                    ResourceLocation.withDefaultNamespace("pulling"),
                    (stack, level, holder, seed) -> holder != null && holder.m_6117_()
                            && holder.m_21211_() == stack ? 1F : 0F);
        });
    }

    /**
     * Registers the sky's soft shader; if it fails to load, the sky keeps using the game's
     * own shaders instead of breaking startup.
     */
    @SubscribeEvent
    public static void registerShaders(net.minecraftforge.client.event.RegisterShadersEvent event) {
        // Clears the stored shader before trying again, so if this event fires again and loading
        // fails, the shader from an earlier load is not kept.
        SkyAssets.Soft.set(null);
        // Building the ShaderInstance reads the shader's files and can throw. SkyAssets.Soft::set
        // receives the instance only once the event has registered it.
        try {
            event.registerShader(
                    new net.minecraft.client.renderer.ShaderInstance(event.getResourceProvider(),
                            MelvaDexMod.id("sky_layer"),
                            com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85819_),
                    SkyAssets.Soft::set);
        } catch (Exception exception) {
            // Logs the failure and returns normally, leaving SkyAssets.Soft null.
            MelvaDexMod.LOGGER.warn(
                    "The sky's soft shader did not load; the game's own shaders will be used",
                    exception);
        }
    }

    /** Sky assets and the portrait cache are refreshed on every resource reload. */
    @SubscribeEvent
    public static void registerReloadListeners(
            net.minecraftforge.client.event.RegisterClientReloadListenersEvent event) {
        // The cast gives the lambda a functional-interface type, because the event accepts a
        // general reload listener; ResourceManagerReloadListener supplies the single method the
        // lambda implements.
        event.registerReloadListener((net.minecraft.server.packs.resources
                .ResourceManagerReloadListener) resources -> SkyAssets.reload());
        // Clearing the cache on each reload makes portraits load again from the new resources
        // instead of serving images from before the reload.
        event.registerReloadListener((net.minecraft.server.packs.resources
                .ResourceManagerReloadListener) resources -> Portraits.clear());
    }

    /** Registers the special sky effects for the Aurelia dimension. */
    @SubscribeEvent
    public static void registerDimensionEffects(
            net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent event) {
        // A single AureliaSkyEffects instance is registered under the mod's "aurelia" id and
        // serves every level using those effects.
        event.register(MelvaDexMod.id("aurelia"), new AureliaSkyEffects());
    }

    /**
     * Tints the deed banner by the deed it carries; without a level or banner entity a
     * fixed colour is used.
     */
    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        // The tint index is ignored, so every tinted layer of the banner gets the same colour. The
        // level-and-pos check guards against contexts where either is null, and the pattern match
        // skips positions whose block entity is missing or is another kind.
        event.register((state, level, pos, tint) -> {
            if (level != null && pos != null
                    && level.m_7702_(pos) instanceof DeedBannerBlockEntity banner) {
                // The colour comes from the deed stored on that banner entity, so two banners with
                // different deeds can show different tints.
                return ClientStory.bannerColour(banner.deed());
            }
            return 0x8B8494;
        }, ModBlocks.DEED_BANNER.get());
    }

    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // The item form ignores both the stack and the tint index and always returns one fixed
        // colour, because there is no banner entity to read a deed from.
        event.register((stack, tint) -> 0x8E8898, ModBlocks.DEED_BANNER.get());
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // The fight gauge is placed relative to the vanilla hotbar layer, so it draws over the
        // hotbar. Only the graphics, tick fraction and screen size are forwarded; the gui argument
        // is dropped.
        event.registerAbove(VanillaGuiOverlay.HOTBAR.id(), "fight_gauge",
                (gui, graphics, partialTick, screenWidth, screenHeight) ->
                        GaugeHud.render(graphics, partialTick, screenWidth, screenHeight));
        // Both this overlay and the next are placed above all others, and their ids are namespaced
        // by Forge with the mod id.
        event.registerAboveAll("story", (gui, graphics, partialTick, width, height) ->
                StoryHud.render(graphics, partialTick, width, height));
        event.registerAboveAll("screen_fx", (gui, graphics, partialTick,
                width, height) -> {
            ScreenEffects.renderOverlay(graphics, partialTick, width, height);
            // Drawn after the screen effects in the same callback, so the skip hint always sits on
            // top of them.
            CinematicDirector.renderSkipHint(graphics, width, height);
        });
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // Petals use their own provider class, while every other type below goes through
        // CWParticle.Provider.
        event.registerSpriteSet(ModParticles.PETAL.get(), PetalParticle.Provider::new);

        // Each call builds one Behavior here at registration, and the provider lambda captures
        // that same object for each sprite set it is given. The builder calls chain on one
        // instance, so their order only matters if a later call sets a value an earlier one
        // already set.
        tinted(event, ModParticles.GLOW, CWParticle.Behavior.create().additive()
                .size(0.14F, 0.26F).life(14, 26).friction(0.88F)
                .fade(0.10F, 0.50F).color(0xFFFFFF, 0.05F).curve(CWParticle.SizeCurve.SHRINK));
        tinted(event, ModParticles.SPARK, CWParticle.Behavior.create().additive().stretch()
                .gravity(0.35F).friction(0.90F).size(0.05F, 0.09F).life(8, 16)
                .fade(0F, 0.40F).color(0xFFF1D0, 0.08F).collides());
        tinted(event, ModParticles.EMBER, CWParticle.Behavior.create().additive()
                .gravity(-0.015F).friction(0.95F).size(0.04F, 0.09F).life(30, 60)
                .wander(0.004F).flicker(0.45F).cooling().color(0xFF7A2E, 0.15F));
        tinted(event, ModParticles.SNOWFLAKE, CWParticle.Behavior.create().emissive()
                .gravity(0.012F).friction(0.97F).size(0.05F, 0.10F).life(40, 80)
                .spin(0.08F).flutter(0.0018F).flicker(0.25F).color(0xDDF4FF, 0.10F));
        tinted(event, ModParticles.ICE_SHARD, CWParticle.Behavior.create().emissive()
                .gravity(0.90F).friction(0.98F).size(0.07F, 0.13F).life(18, 34)
                .spin(0.35F).collides().fade(0F, 0.30F).color(0xBFEAFF, 0.12F));

        // Bloom petals go through the outdoors helper, so they stop appearing while the crypt mood
        // is high, unlike the tinted types around them.
        outdoors(event, ModParticles.BLOOM_PETAL, CWParticle.Behavior.create()
                .gravity(0.025F).friction(0.95F).size(0.08F, 0.14F).life(50, 80)
                .spin(0.18F).flutter(0.0024F).color(0xE3243B, 0.18F));
        tinted(event, ModParticles.RUNE, CWParticle.Behavior.create().additive()
                .gravity(-0.008F).friction(0.90F).size(0.16F, 0.26F).life(24, 40)
                .spin(0.03F).fade(0.25F, 0.40F).color(0xFFD98A, 0.05F));
        tinted(event, ModParticles.STAR, CWParticle.Behavior.create().additive()
                .friction(0.92F).size(0.08F, 0.18F).life(20, 40).spin(0.05F)
                .flicker(0.60F).color(0xC9D8FF, 0.10F).curve(CWParticle.SizeCurve.POP));

        // Smoke is the first entry here built without additive() or emissive(); it sets an
        // explicit alpha and grows over its life.
        tinted(event, ModParticles.SMOKE, CWParticle.Behavior.create()
                .gravity(-0.008F).friction(0.96F).size(0.35F, 0.70F).life(40, 70)
                .spin(0.02F).alpha(0.55F).fade(0.10F, 0.60F).color(0x2A2430, 0.20F)
                .curve(CWParticle.SizeCurve.GROW));
        tinted(event, ModParticles.FLAME, CWParticle.Behavior.create().additive().animated()
                .gravity(-0.035F).friction(0.93F).size(0.18F, 0.32F).life(12, 22)
                .flicker(0.20F).color(0xFF8A3A, 0.12F).curve(CWParticle.SizeCurve.SHRINK));
        tinted(event, ModParticles.FROST_MIST, CWParticle.Behavior.create().emissive()
                .friction(0.95F).size(0.45F, 0.90F).life(30, 50).spin(0.01F)
                .alpha(0.32F).fade(0.20F, 0.60F).color(0xBFE6FF, 0.10F)
                .curve(CWParticle.SizeCurve.GROW));
        tinted(event, ModParticles.ASH, CWParticle.Behavior.create()
                .gravity(0.012F).friction(0.98F).size(0.03F, 0.07F).life(60, 100)
                .spin(0.12F).flutter(0.0015F).color(0x6B6470, 0.25F));
        tinted(event, ModParticles.MOTE, CWParticle.Behavior.create().additive()
                .gravity(-0.004F).friction(0.97F).size(0.04F, 0.08F).life(40, 80)
                .wander(0.003F).flicker(0.40F).color(0xFFE2A0, 0.10F));

        tinted(event, ModParticles.DROPLET, CWParticle.Behavior.create().emissive().stretch()
                .gravity(0.90F).friction(0.98F).size(0.05F, 0.10F).life(14, 28)
                .collides().fade(0F, 0.35F).alpha(0.85F).color(0x9AE8E4, 0.10F));
        tinted(event, ModParticles.FOAM, CWParticle.Behavior.create()
                .friction(0.90F).size(0.22F, 0.42F).life(18, 34).spin(0.03F)
                .alpha(0.60F).fade(0.10F, 0.60F).color(0xEEFFFF, 0.04F)
                .curve(CWParticle.SizeCurve.GROW));
        tinted(event, ModParticles.CINDER, CWParticle.Behavior.create().additive()
                .gravity(-0.020F).friction(0.95F).size(0.06F, 0.12F).life(22, 44)
                .spin(0.22F).flutter(0.0030F).flicker(0.50F).cooling()
                .fade(0F, 0.45F).color(0xFF9A3C, 0.12F));

        tinted(event, ModParticles.SOUL, CWParticle.Behavior.create().additive()
                .gravity(-0.012F).friction(0.95F).size(0.08F, 0.15F).life(24, 48)
                .wander(0.004F).flicker(0.35F).fade(0.10F, 0.50F).color(0x74C858, 0.10F));
        tinted(event, ModParticles.BONE, CWParticle.Behavior.create()
                .gravity(0.80F).friction(0.98F).size(0.05F, 0.10F).life(18, 34)
                .spin(0.30F).collides().fade(0F, 0.30F).color(0xD8CFB4, 0.10F));
        // The rime glint, aurora mote, skull wisp and pixel snow entries all add upright() and,
        // except the snow, animated().
        tinted(event, ModParticles.RIME_GLINT, CWParticle.Behavior.create().additive()
                .animated().upright().friction(0.90F).size(0.16F, 0.24F).life(9, 16)
                .fade(0F, 0.30F).color(0xDFF6FF, 0.04F));
        tinted(event, ModParticles.AURORA_MOTE, CWParticle.Behavior.create().additive()
                .animated().upright().gravity(-0.012F).friction(0.95F).size(0.16F, 0.24F)
                .life(22, 40).wander(0.003F).fade(0.10F, 0.40F).color(0x5CFFB0, 0.06F));
        tinted(event, ModParticles.SKULL_WISP, CWParticle.Behavior.create().emissive()
                .animated().upright().gravity(-0.020F).friction(0.94F).size(0.20F, 0.26F)
                .life(26, 40).fade(0.10F, 0.45F).color(0xFFFFFF, 0.00F));
        tinted(event, ModParticles.PIXEL_SNOW, CWParticle.Behavior.create().emissive()
                .upright().gravity(0.020F).friction(0.97F).size(0.12F, 0.20F).life(36, 70)
                .flutter(0.0020F).color(0xF4FDFF, 0.05F));

        tinted(event, ModParticles.DUST, CWParticle.Behavior.create()
                .gravity(0.001F).friction(0.99F).size(0.02F, 0.045F).life(120, 220)
                .wander(0.0012F).alpha(0.50F).fade(0.25F, 0.30F).color(0xB8AE98, 0.15F));
        // Fireflies also use the outdoors gate, so they are hidden under the same crypt mood
        // condition as bloom petals.
        outdoors(event, ModParticles.FIREFLY, CWParticle.Behavior.create().additive()
                .friction(0.92F).size(0.05F, 0.09F).life(120, 200)
                .wander(0.006F).flicker(0.70F).fade(0.15F, 0.25F).color(0xD9FF8A, 0.12F));
        tinted(event, ModParticles.SPORE, CWParticle.Behavior.create().additive()
                .gravity(-0.002F).friction(0.98F).size(0.03F, 0.06F).life(100, 180)
                .wander(0.0025F).flicker(0.30F).fade(0.20F, 0.30F).color(0x7DFFE0, 0.15F));
        tinted(event, ModParticles.GOLDEN_LEAF, CWParticle.Behavior.create()
                .gravity(0.020F).friction(0.96F).size(0.09F, 0.14F).life(80, 140)
                .spin(0.15F).flutter(0.0028F).color(0xFFC74D, 0.20F));
        // Blood mist has the largest size arguments in the table, paired with low alpha, and grows
        // over its life.
        tinted(event, ModParticles.BLOOD_MIST, CWParticle.Behavior.create()
                .friction(0.96F).size(0.60F, 1.20F).life(60, 90).alpha(0.28F)
                .fade(0.25F, 0.50F).spin(0.01F).color(0x8A0A1E, 0.15F)
                .curve(CWParticle.SizeCurve.GROW));
    }

    /**
     * Registers a sprite-set factory. Forge calls it with the particle type's sprites once they
     * are available, and each call yields a fresh CWParticle.Provider holding those sprites and
     * the given Behavior.
     */
    private static void tinted(RegisterParticleProvidersEvent event,
                               RegistryObject<ParticleType<CWParticleOptions>> type,
                               CWParticle.Behavior behavior) {
        event.registerSpriteSet(type.get(), sprites -> new CWParticle.Provider(sprites, behavior));
    }

    /** Particles that are not spawned while the crypt atmosphere's mood is above one half. */
    private static void outdoors(RegisterParticleProvidersEvent event,
                                 RegistryObject<ParticleType<CWParticleOptions>> type,
                                 CWParticle.Behavior behavior) {
        event.registerSpriteSet(type.get(), sprites -> {
            // One Provider is made per sprite set and reused for every spawn request, so the mood
            // check below costs one call per particle rather than a new Provider.
            CWParticle.Provider made = new CWParticle.Provider(sprites, behavior);
            // Returning null means no particle is created, and the mood is read on every spawn, so
            // these particles resume as soon as it drops. A mood of 0.5 still spawns; 0.51 does
            // not.
            return (options, level, x, y, z, xd, yd, zd) ->
                    CryptAtmosphere.mood(1F) > 0.5F ? null
                            : made.m_6966_(options, level, x, y, z, xd, yd, zd);
        });
    }
}
