// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ArmorMaterial: only what MelvaDex calls.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

/** An armour material: per piece durability and defense, plus toughness and knockback resistance. */
public interface ArmorMaterial {
    /** getDurabilityForType. */
    int m_266425_(ArmorItem.Type type);

    /** getDefenseForType: armour points. */
    int m_7366_(ArmorItem.Type type);

    /** getEnchantmentValue. */
    int m_6646_();

    /** getEquipSound. */
    SoundEvent m_7344_();

    /** getRepairIngredient. */
    Ingredient m_6230_();

    /** getName: the texture prefix, e.g. "melvadex:aurelian". */
    String m_6082_();

    /** getToughness. */
    float m_6651_();

    /** getKnockbackResistance: 0..1 (one tenth per point shown). */
    float m_6649_();
}
