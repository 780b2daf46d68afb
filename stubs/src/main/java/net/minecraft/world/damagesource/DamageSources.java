// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageSources: only what MelvaDex calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** A level's damage sources, built from the damage_type registry (Level.damageSources()). */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess access) {
        this.damageTypes = access.m_175515_(Registries.f_268580_);
    }

    private DamageSource source(String type) {
        return new DamageSource(damageTypes.m_246971_(DamageTypes.key(type)));
    }

    private DamageSource source(String type, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(damageTypes.m_246971_(DamageTypes.key(type)), direct, causing);
    }

    /** inFire: standing in flames (the ember scar). */
    public DamageSource m_269047_() {
        return source("in_fire");
    }

    /** onFire: burning. */
    public DamageSource m_269387_() {
        return source("on_fire");
    }

    /** inWall: suffocating in a block. */
    public DamageSource m_269318_() {
        return source("in_wall");
    }

    /** fall. */
    public DamageSource m_268989_() {
        return source("fall");
    }

    /** freeze (the frost glyph). */
    public DamageSource m_269109_() {
        return source("freeze");
    }

    /** generic (blade traps). */
    public DamageSource m_269264_() {
        return source("generic");
    }

    /** magic (a frost spike with no caster). */
    public DamageSource m_269425_() {
        return source("magic");
    }

    /** genericKill (kill commands). */
    public DamageSource m_287172_() {
        return source("generic_kill");
    }

    /** indirectMagic(direct, causing). */
    public DamageSource m_269104_(Entity direct, @Nullable Entity causing) {
        return source("indirect_magic", direct, causing);
    }

    /** playerAttack(player). */
    public DamageSource m_269075_(Player player) {
        return source("player_attack", player, player);
    }

    /** mobAttack(mob). */
    public DamageSource m_269333_(LivingEntity mob) {
        return source("mob_attack", mob, mob);
    }

    /** mobProjectile(projectile, shooter). */
    public DamageSource m_269299_(Entity projectile, @Nullable Entity shooter) {
        return source("mob_projectile", projectile, shooter);
    }
}
