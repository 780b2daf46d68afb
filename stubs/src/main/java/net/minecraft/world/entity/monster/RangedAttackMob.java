// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.monster.RangedAttackMob: only what MelvaDex calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

/** A mob that shoots (RangedAttackGoal calls it). */
public interface RangedAttackMob {
    /** performRangedAttack(target, power). */
    void m_6504_(LivingEntity target, float power);
}
