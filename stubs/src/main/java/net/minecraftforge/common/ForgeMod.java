// Stand-in for Forge 47's net.minecraftforge.common.ForgeMod: only what MelvaDex calls.
package net.minecraftforge.common;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Forge's own registry entries (it is a mod too): registered in the same register step as the mods'. */
public final class ForgeMod {
    private static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "forge");

    /** How far a player reaches to hit an entity, in blocks. */
    public static final RegistryObject<Attribute> ENTITY_REACH = ATTRIBUTES.register("entity_reach",
            () -> new RangedAttribute("forge.entity_reach", 3.0D, 0.0D, 1024.0D));

    private ForgeMod() {
    }

    /** Puts Forge's entries on the mod bus's register step (the loader calls this before any mod). */
    public static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
    }
}
