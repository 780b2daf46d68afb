/*
 * Defines four tool tiers as enum constants whose getters return the values fixed at construction;
 * only the repair ingredient is produced lazily, through a supplier called on each request.
 */
package com.melvadex.item;

import com.melvadex.registry.ModItems;

import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Tiers de herramientas del mod.
 */
public enum ModTiers implements Tier {

    /**
     * Arguments run level, uses, speed, damage, enchantment, repair, which is not the order of the
     * getters below; AURELITE's speed of 7.5 is reused by the Sexton's spade on shovel blocks.
     */
    AURELITE(3, 1150, 7.5f, 2.5f, 16, () -> Ingredient.m_43929_(ModItems.LUMEN_SHARD.get())),
    RIMEFIRE(4, 2400, 9.0f, 4.5f, 20, () -> Ingredient.m_43929_(ModItems.RIMEFIRE_CORE.get())),
    STARLESS(4, 3200, 9.5f, 6.5f, 22, () -> Ingredient.m_43929_(ModItems.COLLAPSED_STAR.get())),
    VIGIL(3, 1400, 8.0f, 3.0f, 18, () -> Ingredient.m_43929_(ModItems.VIGIL_RIME.get()));

    private final int level;
    private final int uses;
    private final float speed;
    private final float damage;
    private final int enchantment;
    private final java.util.function.Supplier<Ingredient> repair;

    ModTiers(int level, int uses, float speed, float damage, int enchantment,
                     java.util.function.Supplier<Ingredient> repair) {
        this.level = level;
        this.uses = uses;
        this.speed = speed;
        this.damage = damage;
        this.enchantment = enchantment;
        this.repair = repair;
    }

    @Override
    public int m_6609_() {
        return uses;
    }

    @Override
    public float m_6624_() {
        return speed;
    }

    @Override
    public float m_6631_() {
        return damage;
    }

    @Override
    public int m_6604_() {
        return level;
    }

    @Override
    public int m_6601_() {
        return enchantment;
    }

    @Override
    public Ingredient m_6282_() {
        // Builds a fresh Ingredient from the registered item on each call, so the item is looked
        // up only when it is needed.
        return repair.get();
    }
}
