// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.item.ItemEntity: only what MelvaDex calls.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A dropped stack: falls and slides to rest, is picked up by a touching player once its pickup delay is over
 * (and, with a target, only by that player), and vanishes after five minutes unless its lifetime is unlimited.
 */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    @Nullable
    private UUID thrower;
    @Nullable
    private UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.f_46441_.m_188500_() * 0.2 - 0.1, 0.2,
                level.f_46441_.m_188500_() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_20334_(dx, dy, dz);
        m_32045_(stack);
    }

    @Override
    protected void m_8097_() {
    }

    /** setItem. */
    public void m_32045_(ItemStack stack) {
        this.item = stack;
    }

    /** setThrower(uuid). */
    public void m_32052_(@Nullable UUID thrower) {
        this.thrower = thrower;
    }

    /** setTarget(uuid): only that player may pick it up. */
    public void m_266426_(@Nullable UUID target) {
        this.target = target;
    }

    /** setPickUpDelay(ticks). */
    public void m_32010_(int ticks) {
        this.pickupDelay = ticks;
    }

    /** setNoPickUpDelay. */
    public void m_32061_() {
        this.pickupDelay = 0;
    }

    /** setUnlimitedLifetime. */
    public void m_149678_() {
        this.age = -32768;
    }

    @Override
    public void m_8119_() {
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) {
            pickupDelay--;
        }
        if (!m_20068_()) {
            m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        }
        moveAgainstBlocks(m_20184_());
        // Ground friction is fixed here at 0.6 times 0.98, where the public class uses the
        // friction of the block below; there is also no buoyancy in water or lava and no merging
        // with nearby stacks.
        double friction = m_20096_() ? 0.6 * 0.98 : 0.98;
        Vec3 m = m_20184_();
        m_20334_(m.f_82479_ * friction, m.f_82480_ * 0.98, m.f_82481_ * friction);
        if (m_20096_() && m.f_82480_ < 0.0) {
            m_20256_(m_20184_().m_82542_(1.0, -0.5, 1.0));
        }
        if (age != -32768) {
            age++;
        }
        if (!m_9236_().f_46443_) {
            if (age >= LIFETIME) {
                m_146870_();
                return;
            }
            // Pickup runs from the item's own tick here, while in the public class the touching
            // player triggers it.
            tryPickup();
        }
    }

    private void tryPickup() {
        if (pickupDelay != 0) {
            return;
        }
        for (Player p : m_9236_().m_6443_(Player.class, m_20191_().m_82377_(1.0, 0.5, 1.0),
                p -> p.m_6084_() && !p.m_5833_())) {
            if (target != null && !target.equals(p.m_20148_())) {
                continue;
            }
            p.m_150109_().m_36054_(item);
            if (item.m_41619_()) {
                m_146870_();
                return;
            }
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // No Health value is written or read; the public class stores one and lets damage destroy
        // the stack.
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        if (thrower != null) {
            tag.m_128362_("Thrower", thrower);
        }
        if (target != null) {
            tag.m_128362_("Owner", target);
        }
        if (!item.m_41619_()) {
            tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.age = tag.m_128451_("Age");
        this.pickupDelay = tag.m_128451_("PickupDelay");
        this.thrower = tag.m_128441_("Thrower") ? tag.m_128342_("Thrower") : null;
        this.target = tag.m_128441_("Owner") ? tag.m_128342_("Owner") : null;
        if (tag.m_128441_("Item")) {
            this.item = ItemStack.m_41712_(tag.m_128469_("Item"));
        }
    }
}
