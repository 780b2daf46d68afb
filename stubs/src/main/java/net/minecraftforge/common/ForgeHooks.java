// Stand-in for Forge 47's net.minecraftforge.common.ForgeHooks: CONTRACT.md's attribute table.
package net.minecraftforge.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

/** Tables Forge fills at load for the game to read. */
public final class ForgeHooks {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> ATTRIBUTES = new HashMap<>();

    private ForgeHooks() {
    }

    /** The attribute tables mods gave their entity types (EntityAttributeCreationEvent), read-only. */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributesView() {
        return Collections.unmodifiableMap(ATTRIBUTES);
    }

    /** The table itself, for the loader's EntityAttributeCreationEvent to fill. */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributesToFill() {
        return ATTRIBUTES;
    }
}
