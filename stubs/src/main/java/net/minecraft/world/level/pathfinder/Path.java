// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.pathfinder.Path: only what MelvaDex calls.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A path as a list of block positions. There is no pathfinding here: a path is the straight line from the
 * mob to its target, one node a block.
 */
public class Path {
    private final List<BlockPos> nodes;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<BlockPos> nodes, boolean reached) {
        this.nodes = List.copyOf(nodes);
        this.reached = reached;
    }

    /** getNodeCount. */
    public int m_77398_() {
        return nodes.size();
    }

    /** getEntityPosAtNode(entity, index): where the entity stands on that node (its centre, width-aligned). */
    public Vec3 m_77382_(Entity entity, int index) {
        BlockPos p = nodes.get(index);
        double half = (int) (entity.m_20205_() + 1.0F) * 0.5;
        return new Vec3(p.m_123341_() + half, p.m_123342_(), p.m_123343_() + half);
    }

    /** getNextNodeIndex. */
    public int m_77399_() {
        return nextNodeIndex;
    }

    /** advance. */
    public void m_77374_() {
        nextNodeIndex++;
    }

    /** isDone. */
    public boolean m_77392_() {
        return nextNodeIndex >= nodes.size();
    }

    /** canReach: the path ends at its target. */
    public boolean m_77403_() {
        return reached;
    }
}
