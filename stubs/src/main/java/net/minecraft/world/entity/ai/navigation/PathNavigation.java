// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.navigation.PathNavigation: only what MelvaDex calls.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Sends a mob along a path. There is no real pathfinding: a path is the straight line to the target, and each
 * tick the move control is pointed at the next node until the last is reached.
 */
public abstract class PathNavigation {
    /** The mob and its level. */
    protected final Mob f_26494_;
    protected final Level f_26495_;
    @Nullable
    protected Path f_26496_;
    protected double f_26497_;
    private boolean canFloat;
    private boolean canOpenDoors;
    private boolean canPassDoors = true;

    protected PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /** Whether the path keeps the node heights (flying) or follows the target's height as given. */
    protected boolean flies() {
        return false;
    }

    /** createPath(pos, accuracy): the straight line to pos. */
    @Nullable
    public Path m_7864_(BlockPos pos, int accuracy) {
        Vec3 from = f_26494_.m_20182_();
        double tx = pos.m_123341_() + 0.5;
        double ty = pos.m_123342_();
        double tz = pos.m_123343_() + 0.5;
        double dx = tx - from.f_82479_;
        double dy = ty - from.f_82480_;
        double dz = tz - from.f_82481_;
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        int steps = Math.max(1, (int) Math.ceil(len));
        List<BlockPos> nodes = new ArrayList<>();
        BlockPos last = f_26494_.m_20183_();
        for (int i = 1; i <= steps; i++) {
            double t = i / (double) steps;
            BlockPos p = BlockPos.m_274561_(from.f_82479_ + dx * t, from.f_82480_ + dy * t, from.f_82481_ + dz * t);
            if (!p.equals(last)) {
                nodes.add(p);
                last = p;
            }
        }
        if (nodes.isEmpty() || !nodes.get(nodes.size() - 1).equals(pos)) {
            nodes.add(pos);
        }
        return new Path(nodes, true);
    }

    /** createPath(entity, accuracy): to the entity's block. */
    @Nullable
    public Path m_6570_(Entity entity, int accuracy) {
        return m_7864_(entity.m_20183_(), accuracy);
    }

    /** moveTo(x, y, z, speed). */
    public boolean m_26519_(double x, double y, double z, double speed) {
        return m_26536_(m_7864_(BlockPos.m_274561_(x, y, z), 1), speed);
    }

    /** moveTo(entity, speed). */
    public boolean m_5624_(Entity entity, double speed) {
        return m_26536_(m_6570_(entity, 1), speed);
    }

    /** moveTo(path, speed). */
    public boolean m_26536_(@Nullable Path path, double speed) {
        if (path == null || path.m_77398_() == 0) {
            f_26496_ = null;
            return false;
        }
        this.f_26496_ = path;
        this.f_26497_ = speed;
        return true;
    }

    /** isDone. */
    public boolean m_26571_() {
        return f_26496_ == null || f_26496_.m_77392_();
    }

    /** stop. */
    public void m_26573_() {
        f_26496_ = null;
    }

    /** tick: skips reached nodes and points the move control at the next. */
    public void m_7638_() {
        if (m_26571_()) {
            return;
        }
        while (!f_26496_.m_77392_()) {
            Vec3 node = f_26496_.m_77382_(f_26494_, f_26496_.m_77399_());
            double dx = node.f_82479_ - f_26494_.m_20185_();
            double dz = node.f_82481_ - f_26494_.m_20189_();
            double dy = Math.abs(node.f_82480_ - f_26494_.m_20186_());
            float reach = f_26494_.m_20205_() > 0.75F ? f_26494_.m_20205_() / 2.0F : 0.75F - f_26494_.m_20205_() / 2.0F;
            boolean yClose = flies() ? dy < 1.0 : dy < 1.0 || !f_26494_.m_20096_();
            if (dx * dx + dz * dz < reach * reach && yClose) {
                f_26496_.m_77374_();
            } else {
                break;
            }
        }
        if (f_26496_.m_77392_()) {
            return;
        }
        Vec3 node = f_26496_.m_77382_(f_26494_, f_26496_.m_77399_());
        f_26494_.m_21566_().m_6849_(node.f_82479_, node.f_82480_, node.f_82481_, f_26497_);
    }

    /** setCanFloat. */
    public void m_26443_(boolean canFloat) {
        this.canFloat = canFloat;
    }

    /** setCanOpenDoors. */
    public void m_7008_(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    /** setCanPassDoors. */
    public void m_26440_(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }
}
