/*
 * Checks what the mod has put into the loaded game: its entries in several Forge registries, a few
 * named entries, its two configs in order, entity attributes and the health the common config
 * applies when a boss joins a level, spawn placements, and the client hooks for renderers,
 * colours, keys, overlays, sky effects and particles. Registry sizes are counted with mine, which
 * keeps only keys in the melvadex namespace, so game entries never add to them.
 */
package com.melvadex.loading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvadex.TestHost;
import com.melvadex.client.ClientKeys;
import com.melvadex.client.sky.AureliaSkyEffects;
import com.melvadex.config.ClientConfig;
import com.melvadex.config.MelvaDexConfig;
import com.melvadex.particle.CWParticleOptions;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModParticles;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.ClientHooks;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.Test;

/** Job 1: what MelvaDexMod and its subscribers register when the host loads the mod. */
class ModLoadingTest {

    /**
     * Counts each value whose key has the melvadex namespace; melvadex:lumen_flask counts, a key
     * in the minecraft namespace does not.
     */
    private static <T> long mine(IForgeRegistry<T> registry) {
        return registry.getValues().stream().filter(v -> registry.getKey(v).m_135827_().equals("melvadex")).count();
    }

    @Test
    void theModRegistersItsContentAndItsClientHooks() {
        Main host = TestHost.host();

        // Registries, filled by the mod's DeferredRegisters on the mod bus.
        assertEquals(37, mine(ForgeRegistries.ENTITY_TYPES));
        // These counts are exact, so one more or one fewer registration fails the test.
        assertEquals(11, mine(ForgeRegistries.BLOCK_ENTITY_TYPES));
        assertEquals(3, mine(ForgeRegistries.MOB_EFFECTS));
        assertEquals(28, mine(ForgeRegistries.PARTICLE_TYPES));
        // Blocks, items and sounds are checked only against lower bounds, and items must outnumber
        // blocks.
        assertTrue(mine(ForgeRegistries.BLOCKS) > 100, "blocks " + mine(ForgeRegistries.BLOCKS));
        assertTrue(mine(ForgeRegistries.ITEMS) > mine(ForgeRegistries.BLOCKS), "items " + mine(ForgeRegistries.ITEMS));
        assertTrue(mine(ForgeRegistries.SOUND_EVENTS) > 50, "sounds " + mine(ForgeRegistries.SOUND_EVENTS));
        assertNotNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation("melvadex", "lumen_flask")));
        assertNotNull(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("melvadex", "lumen_shrine")));
        assertTrue(ForgeRegistries.FEATURES.containsKey(new ResourceLocation("melvadex", "road")));
        // These registries are looked up by their registry id.
        assertTrue(ForgeRegistry.byId(new ResourceLocation("worldgen/biome_source"))
                .containsKey(new ResourceLocation("melvadex", "atlas")));
        assertTrue(ForgeRegistry.byId(new ResourceLocation("creative_mode_tab"))
                .containsKey(new ResourceLocation("melvadex", "melvadex")));

        // Both configs, and the network channel (a packet reaches the client: see the effect tests).
        assertEquals(List.of(ModConfig.Type.COMMON, ModConfig.Type.CLIENT),
                FMLJavaModLoadingContext.get().getConfigs().stream().map(ModConfig::getType).toList());
        // The common spec must come first and the client spec second, matching the config types
        // above.
        assertEquals(List.of(MelvaDexConfig.SPEC, ClientConfig.SPEC),
                FMLJavaModLoadingContext.get().getConfigs().stream().map(ModConfig::getSpec).toList());

        // Attributes (ModEventBusEvents), then the configured boss health (BossHealth, from the common config).
        ServerLevel level = host.server.m_129880_(Level.f_46428_);
        // Created but not yet added to a level, so both report their plain attribute values, 22
        // and 280.
        LivingEntity wraith = (LivingEntity) ModEntities.EMBER_WRAITH.get().m_20615_(level);
        LivingEntity aldric = (LivingEntity) ModEntities.KNIGHT_CAPTAIN.get().m_20615_(level);
        assertEquals(22.0, wraith.m_21133_(Attributes.f_22276_), 1e-6);
        assertEquals(280.0, aldric.m_21133_(Attributes.f_22276_), 1e-6);
        // Adding the captain to a level is what raises its maximum health to the configured 420.
        aldric.m_6034_(1000.5, 64, 1000.5);
        level.m_7967_(aldric);
        assertEquals(420.0, aldric.m_21133_(Attributes.f_22276_), 1e-6, "hollowAldricHealth from the config");
        // Current health is 420 too, so the health is filled to the new maximum as well as the cap
        // raised.
        assertEquals(420.0F, aldric.m_21223_(), 1e-3F);
        // Removed again, so it does not stay in the overworld for later tests.
        aldric.m_146870_();

        // Spawn rules (SpawnRules): on the ground for the wisp, free in the sky for the star jelly.
        assertEquals(SpawnPlacements.Type.ON_GROUND,
                ModLoader.spawnPlacements().get(ModEntities.PETAL_WISP.get()).placement());
        // The star jelly may spawn anywhere, while the wisp must spawn on the ground.
        assertEquals(SpawnPlacements.Type.NO_RESTRICTIONS,
                ModLoader.spawnPlacements().get(ModEntities.STAR_JELLY.get()).placement());

        // Client: renderers, keys, overlays, particle providers, sky effects.
        assertTrue(ClientHooks.entityRenderers().keySet().stream()
                .filter(t -> ForgeRegistries.ENTITY_TYPES.getKey(t).m_135827_().equals("melvadex")).count() >= 30,
                "renderers " + ClientHooks.entityRenderers().size());
        // This counts every block entity renderer, not only the mod's, and expects exactly 3.
        assertEquals(3, ClientHooks.blockEntityRenderers().size());
        assertTrue(ClientHooks.blockColors().containsKey(ModBlocks.DEED_BANNER.get()));
        assertTrue(ClientHooks.itemColors().containsKey(ModBlocks.DEED_BANNER.get()));
        // Exactly these two keys, in this order, and no others.
        assertEquals(List.of(ClientKeys.WEAPON_SKILL, ClientKeys.JOURNAL), ClientHooks.keyMappings());
        List<String> overlays = ClientHooks.overlays().stream().map(o -> o.id().toString()).toList();
        assertTrue(overlays.containsAll(List.of("melvadex:fight_gauge", "melvadex:story", "melvadex:screen_fx")),
                overlays.toString());
        assertInstanceOf(AureliaSkyEffects.class,
                DimensionSpecialEffects.forDimension(new ResourceLocation("melvadex", "aurelia")));
        Minecraft mc = Minecraft.m_91087_();
        // A non-null particle shows a provider is registered; ember is passed wrapped by
        // CWParticleOptions.of.
        assertNotNull(mc.f_91061_.m_107370_(ModParticles.PETAL.get(), mc.f_91073_, 1000, 65, 1000, 0, 0, 0));
        assertNotNull(mc.f_91061_.m_107370_(CWParticleOptions.of(ModParticles.EMBER.get()), mc.f_91073_,
                1000, 65, 1000, 0, 0, 0));
    }
}
