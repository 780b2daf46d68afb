// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ExperienceOrb: only what MelvaDex calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An orb of experience: falls, drifts to the nearest player within 8 blocks and gives its points on touch. */
public class ExperienceOrb extends Entity {
    private int value;
    private int age;
    @Nullable
    private Player followingPlayer;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.f_20570_, level);
        m_6034_(x, y, z);
        m_146922_((float) (f_19796_.m_188500_() * 360.0));
        m_20334_((f_19796_.m_188500_() * 0.2 - 0.1) * 2.0, f_19796_.m_188500_() * 0.2 * 2.0,
                (f_19796_.m_188500_() * 0.2 - 0.1) * 2.0);
        this.value = value;
    }

    /** award(level, pos, amount): spawns orbs worth the amount in the game's orb sizes. */
    public static void m_147082_(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int v = m_20782_(amount);
            amount -= v;
            // The game first tries merging each piece into a nearby orb of equal value; this stub
            // always spawns a new orb.
            level.m_7967_(new ExperienceOrb(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, v));
        }
    }

    /** getExperienceValue(amount): the largest orb size not above the amount. */
    public static int m_20782_(int amount) {
        int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
        for (int s : sizes) {
            if (amount >= s) {
                return s;
            }
        }
        return 1;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_20068_()) {
            m_20256_(m_20184_().m_82520_(0.0, -0.03, 0.0));
        }
        if (f_19797_ % 20 == 1 || followingPlayer != null && (!followingPlayer.m_6084_()
                || followingPlayer.m_20280_(this) > 64.0)) {
            followingPlayer = null;
            double best = 64.0;
            for (Player p : m_9236_().m_6443_(Player.class, m_20191_().m_82400_(8.0), p -> p.m_6084_() && !p.m_5833_())) {
                double d = p.m_20280_(this);
                if (d < best) {
                    best = d;
                    followingPlayer = p;
                }
            }
        }
        if (followingPlayer != null) {
            Vec3 to = new Vec3(followingPlayer.m_20185_() - m_20185_(),
                    followingPlayer.m_20186_() + followingPlayer.m_20192_() / 2.0 - m_20186_(),
                    followingPlayer.m_20189_() - m_20189_());
            double d2 = to.m_82556_();
            if (d2 < 64.0) {
                double pull = 1.0 - Math.sqrt(d2) / 8.0;
                m_20256_(m_20184_().m_82549_(to.m_82541_().m_82490_(pull * pull * 0.1)));
            }
        }
        moveAgainstBlocks(m_20184_());
        // Fixed 0.6 here; the game reads the friction of the block below and also bounces vertical
        // motion on landing.
        double friction = m_20096_() ? 0.6 * 0.98 : 0.98;
        Vec3 m = m_20184_();
        m_20334_(m.f_82479_ * friction, m.f_82480_ * 0.98, m.f_82481_ * friction);
        if (!m_9236_().f_46443_) {
            for (Player p : m_9236_().m_6443_(Player.class, m_20191_().m_82400_(0.5), p -> p.m_6084_() && !p.m_5833_())) {
                // Pickup here is at once; the game waits on the player's pickup delay and repairs
                // Mending items first.
                p.m_6756_(value);
                m_146870_();
                return;
            }
            if (++age >= 6000) {
                m_146870_();
            }
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Value", value);
        tag.m_128405_("Age", age);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.value = tag.m_128451_("Value");
        this.age = tag.m_128451_("Age");
    }
}
