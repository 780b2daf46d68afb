package com.melvadex.fight;

import com.melvadex.MelvaDexMod;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Damage identity for the fight: the cold (Stillness) and heat (Kindling) damage types,
 * and checks for whether a hit counts as fire or cold.
 */
public final class FightDamage {

    /**
     * COLD and HEAT are only registry keys; source() resolves them against the level's registry
     * access.
     */
    public static final ResourceKey<DamageType> COLD =
            ResourceKey.m_135785_(Registries.f_268580_, MelvaDexMod.id("stillness"));
    public static final ResourceKey<DamageType> HEAT =
            ResourceKey.m_135785_(Registries.f_268580_, MelvaDexMod.id("kindling"));

    private FightDamage() {}

    /**
     * cold() and heat() attach no attacker.
     */
    public static DamageSource cold(Level level) {
        return source(level, COLD, null);
    }

    public static DamageSource heat(Level level) {
        return source(level, HEAT, null);
    }

    /** A damage source of {@code type}, attributed to {@code attacker} if given. */
    public static DamageSource source(Level level, ResourceKey<DamageType> type,
                                      @Nullable Entity attacker) {
        // The lookup runs on every call; no holder is cached here.
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(type), attacker);
    }

    /** True for the vanilla {@link DamageTypeTags#f_268745_} family, or when the direct
     *  source entity is on fire. */
    public static boolean isFire(DamageSource source) {
        // The direct entity is null-checked first, so a source with no direct entity counts as
        // fire only through the tag.
        return source.m_269533_(DamageTypeTags.f_268745_)
                || (source.m_7640_() != null && source.m_7640_().m_6060_());
    }

    /** True for damage in the {@link DamageTypeTags#f_268419_} tag. */
    public static boolean isCold(DamageSource source) {
        // Only the tag is checked, so COLD counts as cold here only if that type is listed in the
        // tag.
        return source.m_269533_(DamageTypeTags.f_268419_);
    }
}
