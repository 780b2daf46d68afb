/*
 * Defines three armor materials as enum constants, each holding a name, a durability multiplier,
 * four per-slot defense values, an enchantment value, a sound, toughness, knockback and a
 * repair-ingredient supplier. Most getters return these values as stored. The two per-slot getters
 * go through index to pick an array entry, and the durability getter also multiplies by HEALTH.
 */
package com.melvadex.item;

import com.melvadex.registry.ModItems;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Materiales de armadura del mod.
 */
public enum ModArmorMaterials implements ArmorMaterial {

    /**
     * Defense entries follow index order (boots, leggings, chestplate, helmet), so AURELIAN gives
     * 3 for boots and 7 for the chestplate.
     */
    AURELIAN("melvadex:aurelian", 28, new int[]{3, 6, 7, 3}, 16, SoundEvents.f_11676_, 1.0f, 0.0f,
            () -> Ingredient.m_43929_(ModItems.LUMEN_SHARD.get())),
    REGALIA("melvadex:regalia", 37, new int[]{3, 6, 8, 3}, 20, SoundEvents.f_11679_, 3.0f, 0.1f,
            () -> Ingredient.m_43929_(ModItems.RIMEFIRE_CORE.get())),
    STARLESS("melvadex:starless", 40, new int[]{3, 6, 8, 3}, 22, SoundEvents.f_11679_, 3.5f, 0.1f,
            () -> Ingredient.m_43929_(ModItems.RIFT_SHARD.get()));

    /**
     * Per-slot base values, in the same index order; the durability getter multiplies them by each
     * constant's durability, e.g. AURELIAN chestplate 16 × 28 = 448.
     */
    private static final int[] HEALTH = {13, 15, 16, 11};

    private final String name;
    private final int durability;
    private final int[] defense;
    private final int enchantment;
    private final net.minecraft.sounds.SoundEvent sound;
    private final float toughness;
    private final float knockback;
    private final java.util.function.Supplier<Ingredient> repair;

    ModArmorMaterials(String name, int durability, int[] defense, int enchantment,
                              net.minecraft.sounds.SoundEvent sound, float toughness, float knockback,
                              java.util.function.Supplier<Ingredient> repair) {
        this.name = name;
        this.durability = durability;
        this.defense = defense;
        this.enchantment = enchantment;
        this.sound = sound;
        this.toughness = toughness;
        this.knockback = knockback;
        this.repair = repair;
    }

    /**
     * Maps each of the four armor types to a position in HEALTH and the defense arrays, so all of
     * these arrays must keep this order.
     */
    private static int index(ArmorItem.Type type) {
        return switch (type) {
            case BOOTS -> 0;
            case LEGGINGS -> 1;
            case CHESTPLATE -> 2;
            case HELMET -> 3;
        };
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        return HEALTH[index(type)] * durability;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return defense[index(type)];
    }

    @Override
    public int m_6646_() {
        return enchantment;
    }

    @Override
    public net.minecraft.sounds.SoundEvent m_7344_() {
        return sound;
    }

    @Override
    public Ingredient m_6230_() {
        // The ingredient is built only when this getter runs, not when the constants are created,
        // and a new one is built on each call.
        return repair.get();
    }

    @Override
    public String m_6082_() {
        return name;
    }

    @Override
    public float m_6651_() {
        return toughness;
    }

    @Override
    public float m_6649_() {
        return knockback;
    }
}
