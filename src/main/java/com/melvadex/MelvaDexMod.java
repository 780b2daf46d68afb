/*
 * Entry point that connects the mod to the loader and supplies the shared mod id, logger and an id
 * helper for names in the mod's namespace. Its constructor attaches each deferred registry to the
 * mod event bus. It then registers the common and client config specs, and finally sets up the
 * network channel and GeckoLib.
 */
package com.melvadex;

import com.melvadex.config.ClientConfig;
import com.melvadex.config.MelvaDexConfig;
import com.melvadex.network.CWNetwork;
import com.melvadex.registry.ModBlockEntities;
import com.melvadex.registry.ModBlocks;
import com.melvadex.registry.ModCreativeTabs;
import com.melvadex.registry.ModEffects;
import com.melvadex.registry.ModEntities;
import com.melvadex.registry.ModItems;
import com.melvadex.registry.ModParticles;
import com.melvadex.registry.ModSounds;
import com.melvadex.registry.ModWorldgen;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

import software.bernie.geckolib.GeckoLib;

@Mod(MelvaDexMod.MODID)
public class MelvaDexMod {
    public static final String MODID = "melvadex";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Builds a resource location in this mod's namespace; for example, id("portal") gives
     * melvadex:portal.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    public MelvaDexMod(FMLJavaModLoadingContext context) {
        // Each registry is attached here, during construction, so its entries are created when the
        // loader fires registration on this bus; ModWorldgen takes the bus through its own
        // register method instead of exposing a single registry field.
        IEventBus bus = context.getModEventBus();
        ModBlocks.BLOCKS.register(bus);
        ModBlockEntities.BLOCK_ENTITIES.register(bus);
        ModEntities.ENTITY_TYPES.register(bus);
        ModItems.ITEMS.register(bus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(bus);
        ModParticles.PARTICLE_TYPES.register(bus);
        ModSounds.SOUNDS.register(bus);
        ModEffects.EFFECTS.register(bus);
        ModWorldgen.register(bus);

        // Forge loads the COMMON spec on both sides and the CLIENT spec only on the client.
        context.registerConfig(ModConfig.Type.COMMON, MelvaDexConfig.SPEC);
        context.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);

        CWNetwork.register();
        GeckoLib.initialize();
    }
}
