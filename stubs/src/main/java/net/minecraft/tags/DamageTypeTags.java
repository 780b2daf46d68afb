// Stand-in for Minecraft 1.20.1's net.minecraft.tags.DamageTypeTags: only the tags MelvaDex names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Damage type tags. Which vanilla tag each SRG field is comes from its callers (their comments and use);
 * the comment says what they take it to be.
 */
public final class DamageTypeTags {
    /** IS_FIRE: FightDamage.isFire's "fire family". */
    public static final TagKey<DamageType> f_268745_ = create("is_fire");
    /** IS_FREEZING: FightDamage.isCold. */
    public static final TagKey<DamageType> f_268419_ = create("is_freezing");
    /** BYPASSES_INVULNERABILITY: "skips all the combat rules" in CombatMob and the Astrarch. */
    public static final TagKey<DamageType> f_268738_ = create("bypasses_invulnerability");
    /** BYPASSES_SHIELD: not stopped by a guarding shield (HollowAldric, SaberSkills' parry). */
    public static final TagKey<DamageType> f_276146_ = create("bypasses_shield");
    /** BYPASSES_ARMOR: not parried by SaberSkills beside bypasses_shield. */
    public static final TagKey<DamageType> f_268415_ = create("bypasses_armor");
    /** IS_PROJECTILE: what the closed Astral Construct deflects. */
    public static final TagKey<DamageType> f_268524_ = create("is_projectile");
    /** IS_FALL: what bosses are immune to beside freezing and drowning. */
    public static final TagKey<DamageType> f_268581_ = create("is_fall");
    /** IS_EXPLOSION: cut by the Starless set; what the Colossus reacts to. */
    public static final TagKey<DamageType> f_268725_ = create("is_explosion");
    /** WITCH_RESISTANT_TO (magic): cut by the Starless set beside explosions. */
    public static final TagKey<DamageType> f_268731_ = create("witch_resistant_to");

    private DamageTypeTags() {
    }

    private static TagKey<DamageType> create(String path) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", path));
    }
}
