// Stand-in for Forge 47's net.minecraftforge.registries.ForgeRegistries: only what MelvaDex calls (+ CONTRACT.md's).
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;

/**
 * Forge's registries. Each is the one store of its registry ({@link ForgeRegistry#of}); vanilla constants
 * register themselves into them from their own classes, never from here.
 */
public final class ForgeRegistries {
    /**
     * This stub declares only nine registries, unlike Forge's own ForgeRegistries, which also
     * holds many others such as fluids, enchantments and potions, along with a nested class of
     * their registry keys.
     */
    public static final IForgeRegistry<Block> BLOCKS = ForgeRegistry.of(Registries.f_256747_);
    public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.of(Registries.f_256913_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = ForgeRegistry.of(key("entity_type"));
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            ForgeRegistry.of(key("block_entity_type"));
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = ForgeRegistry.of(key("mob_effect"));
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = ForgeRegistry.of(key("sound_event"));
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = ForgeRegistry.of(key("particle_type"));
    public static final IForgeRegistry<Attribute> ATTRIBUTES = ForgeRegistry.of(key("attribute"));
    public static final IForgeRegistry<Feature<?>> FEATURES = ForgeRegistry.of(Registries.f_256833_);

    private ForgeRegistries() {
    }

    private static <T> ResourceKey<Registry<T>> key(String path) {
        return ResourceKey.m_135788_(new ResourceLocation("minecraft", path));
    }
}
