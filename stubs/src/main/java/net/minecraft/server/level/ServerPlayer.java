// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer: only what MelvaDex calls.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * The player on the server: messages it is sent are printed (CONTRACT.md "Printing"), it teleports between
 * levels (posting PlayerChangedDimensionEvent) and keeps its respawn point.
 */
public class ServerPlayer extends Player {
    /** The server (server). */
    public final MinecraftServer f_8924_;
    /** The player's connection (connection). */
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    @Nullable
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
    }

    /** getAdvancements. */
    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    /** serverLevel. */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** serverLevel(), as FxGallery names it. */
    public ServerLevel serverLevel() {
        return m_284548_();
    }

    /** sendSystemMessage: printed as chat. */
    @Override
    public void m_213846_(Component text) {
        System.out.println("[chat] " + text.getString());
    }

    /** displayClientMessage: the action bar, or chat. */
    @Override
    public void m_5661_(Component text, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + text.getString());
    }

    /**
     * teleportTo(level, x, y, z, yaw, pitch): within the level a move; to another level the player leaves its
     * level for the new one and PlayerChangedDimensionEvent is posted. The chunks round its place are made.
     */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        m_8127_();
        Level from = m_9236_();
        if (from == level) {
            m_7678_(x, y, z, yaw, pitch);
            m_5616_(yaw);
            level.m_7726_().needAround(this);
            return;
        }
        ResourceKey<Level> fromKey = from.m_46472_();
        moveToLevel(level, x, y, z, yaw, pitch);
        m_5616_(yaw);
        level.m_7726_().needAround(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, level.m_46472_()));
    }

    /** changeDimension(dest, teleporter): the player itself moves (no copy), placed where the teleporter says. */
    @Override
    @Nullable
    public Entity changeDimension(ServerLevel dest, ITeleporter teleporter) {
        if (!(m_9236_() instanceof ServerLevel current)) {
            return null;
        }
        PortalInfo info = teleporter.getPortalInfo(this, dest,
                l -> new PortalInfo(m_20182_(), Vec3.f_82478_, m_146908_(), m_146909_()));
        Vec3 to = info == null ? m_20182_() : portalPosition(info);
        return teleporter.placeEntity(this, current, dest, m_146908_(), spawnPortal -> {
            m_8999_(dest, to.f_82479_, to.f_82480_, to.f_82481_, m_146908_(), m_146909_());
            return this;
        });
    }

    /** setRespawnPosition(dimension, pos, angle, forced, sendMessage). */
    public void m_9158_(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced,
                        boolean sendMessage) {
        if (pos == null) {
            this.respawnDimension = Level.f_46428_;
            this.respawnPosition = null;
            this.respawnAngle = 0.0F;
            this.respawnForced = false;
            return;
        }
        this.respawnDimension = dimension;
        this.respawnPosition = pos;
        this.respawnAngle = angle;
        this.respawnForced = forced;
    }

    /**
     * respawn (PlayerList.respawn, after the death screen's Respawn): the player stands again on top of its
     * respawn point's column, or of the overworld's spawn when it has none (or its level is gone), then
     * PlayerRespawnEvent is posted. The host keeps this player object, so no Clone event is needed.
     */
    public void respawn() {
        revive();
        ServerLevel level = respawnPosition == null ? null : f_8924_.m_129880_(respawnDimension);
        BlockPos at = level == null ? null : level.m_5452_(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, respawnPosition);
        if (level == null) {
            level = f_8924_.m_129880_(Level.f_46428_);
            at = level.m_220360_();
        }
        m_20256_(Vec3.f_82478_);
        this.f_19789_ = 0.0F;
        if (level != m_9236_()) {
            moveToLevel(level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, m_146908_(), 0.0F);
        } else {
            m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, m_146908_(), 0.0F);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(this, false));
    }

    /** getRespawnDimension. */
    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    /** die: the death message goes to chat; the body stays until the server respawns the player. */
    @Override
    public void m_6667_(DamageSource source) {
        boolean wasDead = m_21224_() && m_213877_();
        super.m_6667_(source);
        if (!wasDead && m_21224_()) {
            Entity killer = source.m_7639_();
            String text = killer != null && killer != this
                    ? m_7755_().getString() + " was slain by " + killer.m_5446_().getString()
                    : m_7755_().getString() + " died";
            System.out.println("[chat] " + text);
        }
    }

    /** tickDeath: counts only; the server's respawn replaces the player. */
    @Override
    protected void m_6153_() {
        this.f_20919_++;
    }
}
