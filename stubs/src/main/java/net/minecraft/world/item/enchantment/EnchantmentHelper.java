// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.enchantment.EnchantmentHelper: only what MelvaDex calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Enchantment levels, read from a stack's "Enchantments" list ({id, lvl} entries) as the game stores them. */
public final class EnchantmentHelper {
    private static final int COMPOUND = 10;

    private EnchantmentHelper() {
    }

    /** getFireAspect: the Fire Aspect level of the entity's main-hand item. */
    public static int m_44914_(LivingEntity entity) {
        return level(entity.m_21205_(), "minecraft:fire_aspect");
    }

    private static int level(ItemStack stack, String id) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return 0;
        }
        ListTag list = tag.m_128437_("Enchantments", COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (entry.m_128461_("id").equals(id)) {
                return entry.m_128451_("lvl");
            }
        }
        return 0;
    }
}
