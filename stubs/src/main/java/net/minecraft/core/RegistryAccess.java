// Stand-in for Minecraft 1.20.1's net.minecraft.core.RegistryAccess: only what MelvaDex calls (+ CONTRACT.md's).
package net.minecraft.core;

import java.nio.charset.StandardCharsets;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.damagesource.DamageType;
import net.minecraftforge.fml.loading.ClasspathScan;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * The level's access to every registry by key: the built-in ones (filled by their classes and the mods'
 * register step) and the data-driven ones, which {@link #load} fills from the JSON under
 * {@code data/<ns>/<registry path>/} on the classpath plus the vanilla entries the game needs (damage types).
 */
public final class RegistryAccess {
    private static final RegistryAccess INSTANCE = new RegistryAccess();
    private static boolean loaded;

    /** The data-driven registries whose files are read (their entries keyed; damage types also built). */
    private static final List<String> DATA_REGISTRIES = List.of("damage_type", "dimension", "dimension_type",
            "worldgen/biome", "worldgen/structure", "worldgen/structure_set", "worldgen/configured_feature",
            "worldgen/placed_feature", "worldgen/noise_settings", "worldgen/template_pool", "worldgen/processor_list");

    /** The game's damage types: id, message id, exhaustion. */
    private static final Object[][] VANILLA_DAMAGE_TYPES = {
        {"in_fire", "inFire", 0.1F}, {"lightning_bolt", "lightningBolt", 0.1F}, {"on_fire", "onFire", 0.0F},
        {"lava", "lava", 0.1F}, {"hot_floor", "hotFloor", 0.1F}, {"in_wall", "inWall", 0.0F},
        {"cramming", "cramming", 0.0F}, {"drown", "drown", 0.0F}, {"starve", "starve", 0.0F},
        {"cactus", "cactus", 0.1F}, {"fall", "fall", 0.0F}, {"fly_into_wall", "flyIntoWall", 0.0F},
        {"out_of_world", "outOfWorld", 0.0F}, {"generic", "generic", 0.0F}, {"magic", "magic", 0.0F},
        {"wither", "wither", 0.0F}, {"dragon_breath", "dragonBreath", 0.0F}, {"dry_out", "dryout", 0.1F},
        {"sweet_berry_bush", "sweetBerryBush", 0.1F}, {"freeze", "freeze", 0.0F},
        {"stalagmite", "stalagmite", 0.0F}, {"falling_block", "fallingBlock", 0.1F},
        {"falling_anvil", "anvil", 0.1F}, {"falling_stalactite", "fallingStalactite", 0.1F},
        {"sting", "sting", 0.1F}, {"mob_attack", "mob", 0.1F}, {"mob_attack_no_aggro", "mob", 0.1F},
        {"player_attack", "player", 0.1F}, {"arrow", "arrow", 0.1F}, {"trident", "trident", 0.1F},
        {"mob_projectile", "mob", 0.1F}, {"fireworks", "fireworks", 0.1F}, {"fireball", "fireball", 0.1F},
        {"unattributed_fireball", "onFire", 0.1F}, {"wither_skull", "witherSkull", 0.1F},
        {"thrown", "thrown", 0.1F}, {"indirect_magic", "indirectMagic", 0.0F}, {"thorns", "thorns", 0.1F},
        {"explosion", "explosion", 0.1F}, {"player_explosion", "explosion.player", 0.1F},
        {"sonic_boom", "sonic_boom", 0.0F}, {"bad_respawn_point", "badRespawnPoint", 0.1F},
        {"outside_border", "outsideBorder", 0.0F}, {"generic_kill", "genericKill", 0.0F},
    };

    private RegistryAccess() {
    }

    /**
     * Fills the data-driven registries and the tags from the loader's classpath (once; later calls return at
     * once) and returns the access every level shares.
     */
    public static synchronized RegistryAccess load(ClassLoader loader) {
        if (loaded) {
            return INSTANCE;
        }
        loaded = true;
        ForgeRegistry<DamageType> damage = ForgeRegistry.of(Registries.f_268580_);
        for (Object[] v : VANILLA_DAMAGE_TYPES) {
            damage.register(new ResourceLocation("minecraft", (String) v[0]),
                    new DamageType((String) v[1], (Float) v[2]));
        }
        for (ClasspathScan.Entry e : ClasspathScan.entries(loader,
                n -> n.startsWith("data/") && n.endsWith(".json") && !n.contains("/tags/"))) {
            String[] parts = e.name().split("/", 3); // data, ns, rest
            if (parts.length < 3) {
                continue;
            }
            for (String registry : DATA_REGISTRIES) {
                if (!parts[2].startsWith(registry + "/")) {
                    continue;
                }
                String path = parts[2].substring(registry.length() + 1, parts[2].length() - ".json".length());
                ResourceLocation id = new ResourceLocation(parts[1], path);
                ResourceKey<Registry<Object>> key = ResourceKey.m_135788_(new ResourceLocation("minecraft", registry));
                if (registry.equals("damage_type")) {
                    JsonObject json = JsonParser.parseString(new String(e.read(), StandardCharsets.UTF_8))
                            .getAsJsonObject();
                    DamageType type = new DamageType(json.get("message_id").getAsString(),
                            json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F);
                    if (damage.containsKey(id)) {
                        continue; // a data pack's copy of a vanilla type: keep the first
                    }
                    damage.register(id, type);
                } else {
                    ForgeRegistry.of(key).declare(id);
                }
                break;
            }
        }
        TagLoader.load(loader);
        return INSTANCE;
    }

    /** The shared access (loading the data first with this class's loader if nothing loaded it yet). */
    public static RegistryAccess get() {
        return load(RegistryAccess.class.getClassLoader());
    }

    /** registryOrThrow(key): the registry with that key. */
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        @SuppressWarnings("unchecked")
        ResourceKey<? extends Registry<T>> k = (ResourceKey<? extends Registry<T>>) key;
        return ForgeRegistry.of(k);
    }
}
