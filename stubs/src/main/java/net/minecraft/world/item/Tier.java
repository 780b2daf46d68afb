// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Tier: only what MelvaDex calls.
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

/** A tool material: durability, mining speed, damage bonus, mining level, enchantability, repair item. */
public interface Tier {
    /** getUses: durability. */
    int m_6609_();

    /** getSpeed: mining speed. */
    float m_6624_();

    /** getAttackDamageBonus. */
    float m_6631_();

    /** getLevel: mining level. */
    int m_6604_();

    /** getEnchantmentValue. */
    int m_6601_();

    /** getRepairIngredient. */
    Ingredient m_6282_();
}
