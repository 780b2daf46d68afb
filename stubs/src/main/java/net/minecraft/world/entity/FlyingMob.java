// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.FlyingMob: only what MelvaDex calls.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A mob that flies: no gravity, no fall damage, air friction in every direction. */
public abstract class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_7840_(double fallDistance, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    public void m_7023_(Vec3 input) {
        if (m_20159_()) {
            return;
        }
        Vec3 motion = m_20184_().m_82549_(inputVector(input, 0.02F, m_146908_()));
        m_20256_(motion);
        moveAgainstBlocks(m_20184_());
        m_20256_(m_20184_().m_82490_(0.91));
    }
}
