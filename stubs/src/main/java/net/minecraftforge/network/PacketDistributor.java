// Stand-in for Forge 47's net.minecraftforge.network.PacketDistributor: only what MelvaDex calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** Picks the players a server-to-client message goes to. */
public final class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p.get()));
    /** Every player in one dimension. */
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>(dim -> {
        List<ServerPlayer> out = new ArrayList<>();
        ResourceKey<Level> key = dim.get();
        for (ServerPlayer p : players()) {
            if (p.m_9236_().m_46472_() == key) {
                out.add(p);
            }
        }
        return out;
    });
    /** Every player within a radius of a point in a dimension (the excluded player left out). */
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(point -> {
        TargetPoint t = point.get();
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) {
            if (p != t.excluded && p.m_9236_().m_46472_() == t.dim && p.m_20275_(t.x, t.y, t.z) < t.r2 * t.r2) {
                out.add(p);
            }
        }
        return out;
    });
    /** Every player. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(v -> players());

    private final Function<Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> targets.apply(() -> null));
    }

    private static List<ServerPlayer> players() {
        MinecraftServer server = MinecraftServer.current();
        return server == null ? List.of() : new ArrayList<>(server.m_6846_().m_11314_());
    }

    /** A point, a radius (not squared, despite the name) and a dimension, for {@link #NEAR}. */
    public static final class TargetPoint {
        final ServerPlayer excluded;
        final double x;
        final double y;
        final double z;
        final double r2;
        final ResourceKey<Level> dim;

        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this(null, x, y, z, r2, dim);
        }
    }

    /** The players a message goes to, worked out when it is sent. */
    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
