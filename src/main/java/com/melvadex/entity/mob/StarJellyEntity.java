/*
 * A hovering hostile mob that wanders and shoots. Its constructor installs DriftControl, which
 * turns each move request into small velocity pushes toward the requested point. DriftGoal feeds
 * it random points in a box around the jelly. FaceGoal yaws the body toward the target, or along
 * its motion when it has none. ShootGoal charges while a target is near and visible, then fires a
 * CryoOrbEntity.
 */
package com.melvadex.entity.mob;

import com.melvadex.entity.projectile.CryoOrbEntity;
import com.melvadex.registry.ModParticles;

import java.util.EnumSet;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Star Jelly - hovering mob that drifts about and fires cryo orbs at nearby players.
 */
public class StarJellyEntity extends FlyingMob implements Enemy {

  public StarJellyEntity(EntityType<? extends FlyingMob> type, Level level) {
    super(type, level);
    this.f_21342_ = new DriftControl(this);
    this.f_21364_ = 7;
  }

  public static AttributeSupplier.Builder createAttributes() {
    return Monster.m_33035_()
        .m_22268_(Attributes.f_22276_, 16D)
        .m_22268_(Attributes.f_22277_, 32D);
  }

  @Override
  protected void m_8099_() {
    this.f_21345_.m_25352_(5, new DriftGoal(this));
    this.f_21345_.m_25352_(7, new FaceGoal(this));
    this.f_21345_.m_25352_(7, new ShootGoal(this));
    // The predicate drops players more than 8 blocks above or below the jelly: one 9 blocks up is
    // never picked, but one exactly 8 up can be.
    this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(
        this, Player.class, 10, true, false,
        p -> Math.abs(p.m_20186_() - this.m_20186_()) <= 8D));
  }

  @Override
  public void m_8107_() {
    super.m_8107_();
    // On a random one in two calls where the level flag holds, a star particle appears just under
    // the body, spread across its width and sinking at 0.03 per tick.
    if (this.m_9236_().f_46443_ && this.f_19796_.m_188503_(2) == 0) {
      this.m_9236_().m_7106_(
          ModParticles.opts(ModParticles.STAR, 0xFFC9D8FF, 0.5f),
          this.m_20208_(0.6),
          this.m_20186_() - 0.2,
          this.m_20262_(0.6),
          0.0, -0.03, 0.0);
    }
  }

  @Override
  protected SoundEvent m_7515_() {
    return SoundEvents.f_144243_;
  }

  @Override
  protected SoundEvent m_7975_(DamageSource src) {
    return SoundEvents.f_144245_;
  }

  @Override
  protected SoundEvent m_5592_() {
    return SoundEvents.f_144050_;
  }

  @Override
  public boolean m_6785_(double dist) {
    // The argument is compared with 64 squared, so it is a squared distance: 70 blocks away (4900)
    // returns true, and 60 away (3600) returns false.
    return dist > 64D * 64D;
  }

  // ---- drift movement ----
  static final class DriftControl extends MoveControl {
    private final StarJellyEntity jelly;
    /**
     * Calls left to skip before the next push. Because of the post-decrement, a reset value of 2
     * to 5 gives a push every 3 to 6 calls.
     */
    private int cooldown;

    DriftControl(StarJellyEntity jelly) {
      super(jelly);
      this.jelly = jelly;
    }

    @Override
    public void m_8126_() {
      if (this.f_24981_ != MoveControl.Operation.MOVE_TO) return;
      if (this.cooldown-- > 0) return;
      this.cooldown = 2 + this.jelly.m_217043_().m_188503_(4);

      Vec3 to = new Vec3(this.f_24975_ - this.jelly.m_20185_(),
          this.f_24976_ - this.jelly.m_20186_(), this.f_24977_ - this.jelly.m_20189_());
      double d = to.m_82553_();
      // The request stops once the jelly is within 0.6 blocks, or when its box shifted one block
      // toward the point fails the level's space check.
      if (d < 0.6D
          || !this.jelly.m_9236_().m_45756_(this.jelly,
              this.jelly.m_20191_().m_82383_(to.m_82541_().m_82490_(1D)))) {
        this.f_24981_ = MoveControl.Operation.WAIT;
        return;
      }
      // Scaling by 0.06 / d gives a push of length 0.06 at any distance; a point 3 blocks off is
      // scaled by 0.02.
      this.jelly.m_20256_(this.jelly.m_20184_().m_82549_(to.m_82490_(0.06D / d)));
    }
  }

  static final class DriftGoal extends Goal {
    private final StarJellyEntity jelly;

    DriftGoal(StarJellyEntity jelly) {
      this.jelly = jelly;
      this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
      MoveControl c = this.jelly.m_21566_();
      // A new point is picked when none is pending, or when the pending one is within 1 block or
      // more than 60 blocks away; the sum is squared, hence 1 and 3600.
      if (!c.m_24995_()) return true;
      double dx = c.m_25000_() - this.jelly.m_20185_();
      double dy = c.m_25001_() - this.jelly.m_20186_();
      double dz = c.m_25002_() - this.jelly.m_20189_();
      double d = dx * dx + dy * dy + dz * dz;
      return d < 1D || d > 3600D;
    }

    @Override
    public boolean m_8045_() {
      return false;
    }

    @Override
    public void m_8056_() {
      RandomSource r = this.jelly.m_217043_();
      // Each axis offset is a random value in [-1, 1) scaled by 10 horizontally and 4 vertically;
      // a draw of 0.75 gives +5 on x.
      double x = this.jelly.m_20185_() + (r.m_188501_() * 2F - 1F) * 10F;
      double y = this.jelly.m_20186_() + (r.m_188501_() * 2F - 1F) * 4F;
      double z = this.jelly.m_20189_() + (r.m_188501_() * 2F - 1F) * 10F;
      this.jelly.m_21566_().m_6849_(x, y, z, 0.6D);
    }
  }

  static final class FaceGoal extends Goal {
    private final StarJellyEntity jelly;

    FaceGoal(StarJellyEntity jelly) {
      this.jelly = jelly;
      this.m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
      return true;
    }

    @Override
    public boolean m_183429_() {
      return true;
    }

    @Override
    public void m_8037_() {
      LivingEntity t = this.jelly.m_5448_();
      Vec3 look = t != null
          ? t.m_20182_().m_82546_(this.jelly.m_20182_())
          : this.jelly.m_20184_();
      // Near-zero horizontal vectors are skipped, so a jelly with no target and no motion keeps
      // its last heading. Yaw is -atan2(x, z) in degrees, so a look of (1, 0, 0) gives -90, and
      // the body yaw is copied from it.
      if (look.m_165925_() > 1.0E-4D) {
        this.jelly.m_146922_(-(float) Mth.m_14136_(look.f_82479_, look.f_82481_) * (180F / (float) Math.PI));
        this.jelly.f_20883_ = this.jelly.m_146908_();
      }
    }
  }

  static final class ShootGoal extends Goal {
    private final StarJellyEntity jelly;
    /**
     * Ticks of charge. Firing sets it to -10, so with the target kept in sight the next orb comes
     * 60 ticks later.
     */
    private int charge;

    ShootGoal(StarJellyEntity jelly) {
      this.jelly = jelly;
    }

    @Override
    public boolean m_8036_() {
      return this.jelly.m_5448_() != null;
    }

    @Override
    public void m_8056_() {
      this.charge = 0;
    }

    @Override
    public boolean m_183429_() {
      return true;
    }

    @Override
    public void m_8037_() {
      LivingEntity t = this.jelly.m_5448_();
      if (t == null) {
        return;
      }
      // Charge builds only while the target is within 24 blocks (576 squared) and in line of
      // sight. Otherwise a positive charge drains by one per tick and a negative one stays put.
      if (t.m_20280_(this.jelly) < 24D * 24D
          && this.jelly.m_142582_(t)) {
        this.charge++;
        if (this.charge == 50) {
          CryoOrbEntity orb = new CryoOrbEntity(
              this.jelly.m_9236_(), this.jelly, 0, false);
          orb.m_6034_(this.jelly.m_20185_(), this.jelly.m_20186_() + 0.4D,
              this.jelly.m_20189_());
          this.jelly.m_9236_().m_7967_(orb);
          orb.launchAt(t);
          this.jelly.m_5496_(SoundEvents.f_276532_,
              1F, 1.6F);
          this.charge = -10;
        }
      } else if (this.charge > 0) {
        this.charge--;
      }
    }
  }
}
