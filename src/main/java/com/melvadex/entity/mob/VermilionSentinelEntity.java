/*
 * A melee mob built on CommonMob that registers two combat moves with its brain: Cut, reaching up
 * to 3.5 blocks, and Thrust, for 3.6 to 8.5. The overrides feed CommonMob its ranges, clip
 * lengths, poise, turn rate and sounds. Each move's onTick receives a tick and acts when it
 * reaches a SentinelAnims mark: it turns toward the target until it commits, then lunges, raises
 * SWINGING and strikes through Hits. Each move clears the flags it raises in its onStop.
 */
package com.melvadex.entity.mob;

import com.melvadex.entity.combat.CombatMove;
import com.melvadex.entity.combat.Hits;
import com.melvadex.entity.common.CommonMob;
import com.melvadex.registry.ModSounds;
import com.melvadex.vfx.Vfx;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Vermilion Sentinel - melee mob with a two-swing cut and a braced lunging thrust.
 */
public class VermilionSentinelEntity extends CommonMob {
  /**
   * Ids of the two moves, matching the names Cut and Thrust pass to CombatMove.
   */
  public static final List<String> IDS = List.of("cut", "thrust");
  /**
   * Flag value passed to setFlag for each active swing window; the thrust also uses flag 16 for
   * its brace.
   */
  public static final int SWINGING = 32;

  /**
   * These three package-private wrappers let the nested moves reach CommonMob's footing, sees and
   * wayClear; Thrust uses all three.
   */
  boolean groundAhead(Vec3 dir) {
    return footing(dir);
  }

  boolean seesTarget() {
    return super.sees;
  }

  boolean lungeClear(Vec3 dir, double far) {
    return wayClear(dir, far);
  }

  public VermilionSentinelEntity(EntityType<? extends Monster> type, Level level) {
    super(type, level);
    this.f_21364_ = 10;
    // Walk and run take their travel and cycle values from SentinelAnims, so a retimed clip needs
    // its constants changed there.
    gaits(new Gait("walk", SentinelAnims.WALK_TRAVEL, SentinelAnims.WALK_CYCLE, 0.6f, 1.8f),
        new Gait("run", SentinelAnims.RUN_TRAVEL, SentinelAnims.RUN_CYCLE, 0.8f, 1.7f), 0.125f, "turn");
    brain().register(new Cut(this));
    brain().register(new Thrust(this));
  }

  public static AttributeSupplier.Builder createAttributes() {
    return Monster.m_33035_()
        .m_22268_(Attributes.f_22276_, 30D)
        .m_22268_(Attributes.f_22284_, 4D)
        .m_22268_(Attributes.f_22281_, 5D)
        .m_22268_(Attributes.f_22279_, 0.085D)
        .m_22268_(Attributes.f_22278_, 0.4D)
        .m_22268_(Attributes.f_22277_, 24D);
  }

  @Override
  public String kind() {
    return "vermilion_sentinel";
  }

  @Override
  protected int noticeLength() {
    return SentinelAnims.NOTICE_DONE;
  }

  @Override
  protected int hitLength() {
    return 8;
  }

  @Override
  protected int reelLength() {
    return SentinelAnims.STAGGER_LEN;
  }

  @Override
  protected int deathLength() {
    return 40;
  }

  @Override
  protected double attackRange() {
    // much shorter reach while the target stands well above it
    var t = this.m_5448_();
    // Only a height difference strictly over 1.5 blocks cuts reach to 1.2: a target 2 blocks up
    // gives 1.2, and one exactly 1.5 up still gives 2.9.
    return t != null && t.m_20186_() - this.m_20186_() > 1.5 ? 1.2 : 2.9;
  }

  @Override
  protected double holdRange() {
    return 6D;
  }

  @Override
  protected int pool(CombatMove<?> move) {
    return 1;
  }

  @Override
  protected SoundEvent noticeSound() {
    return ModSounds.SENTINEL_NOTICE.get();
  }

  @Override
  public float maxPoise() {
    return 12F;
  }

  @Override
  public float turnRate() {
    return 9F;
  }

  @Override
  public double runSpeed() {
    return 0.18D;
  }

  @Override
  public double reachHeight() {
    return 3.2D;
  }

  @Override
  protected float sightHalfAngle() {
    return 55F;
  }

  @Override
  protected float watchArc() {
    return 50F;
  }

  @Override
  protected String legsStill() {
    int s = this.getState();
    // States 0, 5 and 6 use the idle legs clip; every other state uses the ready one.
    return s == 0 || s == 6 || s == 5
        ? "legs_idle" : "legs_ready";
  }

  @Override
  protected String[] oneShots() {
    return SentinelAnims.ONE_SHOTS;
  }

  @Override
  protected void deathEffect(ServerLevel level) {
    Vfx.burst(level, this.m_20182_().m_82520_(0, 0.4, 0), 10, 0.08f, 0.6f, 5, 2)
        .color(0xFFC8321A).range(32).send();
  }

  @Override
  protected float m_6431_(Pose pose, EntityDimensions size) {
    return 1.72F;
  }

  @Override
  public MobType m_6336_() {
    return MobType.f_21641_;
  }

  @Override
  protected SoundEvent m_7515_() {
    return isAtEase() ? ModSounds.SENTINEL_IDLE.get() : null;
  }

  @Override
  public int m_8100_() {
    return 220;
  }

  @Override
  protected SoundEvent m_7975_(DamageSource src) {
    return ModSounds.SENTINEL_HURT.get();
  }

  @Override
  protected SoundEvent m_5592_() {
    return ModSounds.SENTINEL_DEATH.get();
  }

  @Override
  protected void m_7355_(BlockPos pos, BlockState state) {
    m_5496_(ModSounds.SENTINEL_STEP.get(), 0.3F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
  }

  /**
   * Two-swing blade combo: a first cut, then a wider second cut that shoves.
   */
  static final class Cut extends CombatMove<VermilionSentinelEntity> {

    Cut(VermilionSentinelEntity mob) {
      super(mob, "cut");
    }

    @Override
    public int phases() {
      return 7;
    }

    @Override
    public int length() {
      return SentinelAnims.CUT_LEN;
    }

    @Override
    public int cooldown() {
      return 30;
    }

    @Override
    public double maxRange() {
      return 3.5D;
    }

    @Override
    public int tags() {
      return 1;
    }

    @Override
    public int weight() {
      return 10;
    }

    @Override
    public int recovery() {
      return 16;
    }

    @Override
    public String animation() {
      return "cut";
    }

    @Override
    public int recoveryFrom() {
      return SentinelAnims.CUT_RECOVER;
    }

    @Override
    protected void onTick(int tick, @Nullable LivingEntity target) {
      // With CUT_HIT1 at 14, turning toward the target with track(target, 12F) lasts until tick
      // 11. At tick 11 the first swing commits, lunges, raises SWINGING and plays a swing sound
      // pitched 0.95 to 1.05.
      if (before(SentinelAnims.CUT_HIT1 - 3)) {
        track(target, 12F);
      }
      if (at(SentinelAnims.CUT_HIT1 - 3)) {
        commit(4);

        lunge(0.30D);
        mob.setFlag(VermilionSentinelEntity.SWINGING, true);
        sound(ModSounds.SENTINEL_SWING.get(), 0.9F, 0.95F + mob.m_217043_().m_188501_() * 0.1F);
      }

      if (at(SentinelAnims.CUT_HIT1)) {
        // The first strike lands at tick 14 with multiplier 1.0 and half-angle 68, and does not
        // shove.
        blow(1.0f, 68, false);
      }

      // between the two swings it turns toward the target again
      if (at(SentinelAnims.CUT_HIT1 + 3) || at(SentinelAnims.CUT_RECOVER - 1)) {
        mob.setFlag(VermilionSentinelEntity.SWINGING, false);
      }
      // Tracking runs over ticks 17 to 21. The second swing then commits at 22 with a shorter
      // lunge and a higher-pitched sound, 1.1 to 1.2.
      if (between(SentinelAnims.CUT_HIT1 + 3, SentinelAnims.CUT_HIT2 - 4)) {
        track(target, 7F);
      }
      if (at(SentinelAnims.CUT_HIT2 - 3)) {
        commit(5);

        lunge(0.22D);
        mob.setFlag(VermilionSentinelEntity.SWINGING, true);
        sound(ModSounds.SENTINEL_SWING.get(), 0.9F, 1.1F + mob.m_217043_().m_188501_() * 0.1F);
      }

      if (at(SentinelAnims.CUT_HIT2)) {
        // The second strike, at tick 25, hits harder (1.15), covers a wider half-angle (80) and
        // shoves whoever it damages.
        blow(1.15f, 80, true);
      }
    }

    @Override
    protected void onStop(boolean interrupted) {
      // SWINGING is cleared here in case the move ends between a swing's start and its clearing
      // tick.
      mob.setFlag(VermilionSentinelEntity.SWINGING, false);
    }

    /**
     * Strikes each entity Hits.inCone returns from the feet around the facing yaw, passing 3.4
     * twice as its size. Only entities that Hits.strike reports as hit get a spark and, when
     * asked, a shove. A single hit sound plays however many were hit.
     */
    private void blow(float mult, float halfAngle, boolean shove) {
      boolean any = false;

      for (LivingEntity e : Hits.inCone(mob, feet(), mob.m_146908_(), halfAngle, 3.4, 3.4)) {
        if (Hits.strike(mob, e, mult, false)) {
          any = true;
          mob.spark(e, 0xFFFFD9A0, 1);

          if (shove) {
            Hits.shove(e, feet(), 0.45D, 0.12D);
          }
        }
      }

      if (any) {
        sound(ModSounds.SENTINEL_HIT.get(), 0.9F, 1.0F);
      }
    }
  }

  /**
   * Braced lunging thrust that strikes everything along a line ahead, each target once.
   */
  static final class Thrust extends CombatMove<VermilionSentinelEntity> {
    /**
     * Entities already tried during this thrust. It is cleared in onStart, so each entity is tried
     * once per use even though the line is scanned on every lunge tick.
     */
    private final Set<LivingEntity> struck = new HashSet<>();

    Thrust(VermilionSentinelEntity mob) {
      super(mob, "thrust");
    }

    @Override
    public int phases() {
      return 7;
    }

    @Override
    public int length() {
      return SentinelAnims.THRUST_LEN;
    }

    @Override
    public int cooldown() {
      return 140;
    }

    /**
     * The minimum of 3.6 sits just above Cut's 3.5 maximum, so the two reach bands do not overlap.
     */
    @Override
    public double minRange() {
      return 3.6D;
    }

    @Override
    public double maxRange() {
      return 8.5D;
    }

    @Override
    public int tags() {
      return 5;
    }

    @Override
    public int weight() {
      return 8;
    }

    @Override
    public int recovery() {
      return 22;
    }

    @Override
    public String animation() {
      return "thrust";
    }

    @Override
    public int recoveryFrom() {
      return SentinelAnims.THRUST_RECOVER;
    }

    @Override
    public boolean canStart(LivingEntity target) {
      if (mob.m_20096_()
          && mob.seesTarget()
          && Math.abs(target.m_20186_() - mob.m_20186_()) < 2.0) {
        // The vector is flattened to the horizontal plane. The path check runs along its unit
        // direction for the distance or 4, whichever is less: a target 6.5 away checks 4 blocks,
        // and one 3 away checks 3.
        Vec3 to = target.m_20182_().m_82546_(mob.m_20182_()).m_82542_(1, 0, 1);
        return to.m_82556_() > 1.0E-4
            && mob.lungeClear(to.m_82541_(), Math.min(4.0, to.m_82553_()));
      }
      return false;
    }

    @Override
    protected void onStart(@Nullable LivingEntity target) {
      struck.clear();
    }

    /**
     * The timeline runs on the THRUST marks. The brace flag and sound come at 4, and tracking runs
     * before 18, where commit(14) happens. At 19 the lunge starts, swapping the brace for
     * SWINGING, and line strikes run from 19 to 24. At 25 a small lunge plays and SWINGING is
     * cleared.
     */
    @Override
    protected void onTick(int tick, @Nullable LivingEntity target) {
      // flag 16: braced
      if (at(SentinelAnims.THRUST_TELL)) {
        mob.setFlag(16, true);
        sound(ModSounds.SENTINEL_BRACE.get(), 1.0F, 1.0F);
      }

      if (before(SentinelAnims.THRUST_COMMIT)) {
        track(target, 10F);
      }

      if (at(SentinelAnims.THRUST_COMMIT)) {
        commit(14);
      }

      if (at(SentinelAnims.THRUST_LUNGE)) {
        mob.setFlag(16, false);
        mob.setFlag(VermilionSentinelEntity.SWINGING, true);
        sound(ModSounds.SENTINEL_THRUST.get(), 1.0F, 0.95F + mob.m_217043_().m_188501_() * 0.1F);
      }

      if (between(SentinelAnims.THRUST_LUNGE, SentinelAnims.THRUST_STOP)) {
        // only drive forward while there is ground ahead
        if (mob.groundAhead(forward())) {
          lunge(0.84D);
        } else {
          lunge(0.0D);
        }

        // The hit line runs from 0.4 to 3.3 blocks ahead, with 0.7 and 1.6 passed to Hits.inLine
        // as its size.
        Vec3 from = ahead(0.4D, 0, 1.0D);
        Vec3 to = ahead(3.3D, 0, 1.0D);

        for (LivingEntity e : Hits.inLine(mob, from, to, 0.7D, 1.6D)) {
          // add runs before strike, so an entity is marked even when strike returns false and is
          // not tried again this thrust. Each landed hit shoves harder than the cut, sparks, plays
          // a sound and calls hitstop(2).
          if (struck.add(e) && Hits.strike(mob, e, 1.6f, false)) {
            Hits.shove(e, feet(), 0.95D, 0.22D);
            mob.spark(e, 0xFFFFD9A0, 1);
            sound(ModSounds.SENTINEL_HIT.get(), 1.0F, 0.85F);
            mob.hitstop(2);
          }
        }
      }

      if (at(SentinelAnims.THRUST_RECOVER)) {
        lunge(0.05D);
        mob.setFlag(VermilionSentinelEntity.SWINGING, false);
      }
    }

    @Override
    protected void onStop(boolean interrupted) {
      // Both the brace flag and SWINGING are cleared, since ending anywhere from tick 4 to 25 can
      // leave either one raised.
      mob.setFlag(16, false);
      mob.setFlag(VermilionSentinelEntity.SWINGING, false);
    }
  }
}
