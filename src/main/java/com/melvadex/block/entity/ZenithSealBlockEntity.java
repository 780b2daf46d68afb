/*
 * Ties an ObservatoryController to the seal block entity and provides scans over the lens sockets
 * around a point. The controller ticks on server levels only, is saved under the Arena key, is
 * loaded with a registry lookup, and is told when the block entity is removed. countFilled and
 * fillAll walk the same box: radius blocks each way on X and Z, and 3 blocks up and down from the
 * centre. With radius 2, for example, the box holds 5 by 5 by 7 = 175 positions.
 */
package com.melvadex.block.entity;

import com.melvadex.block.ObservatoryBlocks;
import com.melvadex.boss.ObservatoryController;
import com.melvadex.registry.ModBlockEntities;
import com.melvadex.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Wires the seal's tick and saved state to its ObservatoryController. */
public class ZenithSealBlockEntity extends BlockEntity {

    /**
     * Final and created with this block entity, so load updates this same controller instead of
     * swapping in a new one.
     */
    private final ObservatoryController controller = new ObservatoryController(this);

    public ZenithSealBlockEntity(BlockPos pos, BlockState state) {
        super((BlockEntityType) ModBlockEntities.ZENITH_SEAL.get(), pos, state);
    }

    public ObservatoryController controller() { return controller; }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ZenithSealBlockEntity seal) {
        // Non-server levels are skipped, so the controller only ticks server-side.
        if (level instanceof ServerLevel sl) seal.controller.tick(sl);
    }

    /** Counts filled lens sockets within radius horizontally and 3 blocks vertically. */
    public static int countFilled(ServerLevel level, BlockPos around, int radius) {
        int n = 0;
        // One mutable position is reused for every cell of the scan instead of creating a new
        // position per cell.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++)
                for (int y = -3; y <= 3; y++) {
                    // Even a radius of 0 still scans the 7-high column at the centre.
                    BlockState s = level.m_8055_(m.m_122178_(around.m_123341_() + x, around.m_123342_() + y,
                        around.m_123343_() + z));
                    // A cell counts only if it is a lens socket and its FILLED property is true;
                    // any other block is ignored.
                    if (s.m_60713_(ModBlocks.LENS_SOCKET.get())
                            && s.m_61143_(ObservatoryBlocks.FILLED)) n++;
                }
        return n;
    }

    /** Fills every empty lens socket in the same box. */
    public static void fillAll(ServerLevel level, BlockPos around, int radius) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++)
            for (int z = -radius; z <= radius; z++)
                for (int y = -3; y <= 3; y++) {
                    BlockState s = level.m_8055_(m.m_122178_(around.m_123341_() + x, around.m_123342_() + y,
                        around.m_123343_() + z));
                    // Only sockets that are still empty get filled, so a second call over the same
                    // box has nothing left to change.
                    if (s.m_60713_(ModBlocks.LENS_SOCKET.get())
                            && !s.m_61143_(ObservatoryBlocks.FILLED))
                        ObservatoryBlocks.LensSocket.fill(
                            level, m.m_7949_(), s);
                }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Uses the same Arena key as the witch altar; each value sits in its own block entity's
        // tag.
        tag.m_128365_("Arena", controller.save());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The level may not be set yet; fall back to the built-in registry then.
        var wells = f_58857_ != null ? f_58857_.m_246945_(Registries.f_256747_)
            : BuiltInRegistries.f_256975_.m_255303_();
        // The controller receives the Arena compound together with whichever registry lookup was
        // chosen above.
        controller.load(tag.m_128469_("Arena"), wells);
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        controller.onRemoved();
    }
}
