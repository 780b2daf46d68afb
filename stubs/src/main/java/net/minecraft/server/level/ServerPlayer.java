// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer: only what MelvaDex calls.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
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
    private final PlayerAdvancements advancements;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    @Nullable
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
        this.advancements = server.m_6846_().advancements(this);
    }

    /** A player's new object (respawn, login): it takes the player's id, and so its advancements. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile.getName());
        m_20084_(profile.getId());
        this.f_8924_ = server;
        this.advancements = server.m_6846_().advancements(this);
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
        if (sendMessage && !(pos.equals(respawnPosition) && dimension.equals(respawnDimension))) {
            m_213846_(Component.m_237113_("Respawn point set"));
        }
        this.respawnDimension = dimension;
        this.respawnPosition = pos;
        this.respawnAngle = angle;
        this.respawnForced = forced;
    }

    /**
     * The new object's part of a respawn after death (restoreFrom): it keeps the old one's abilities (its
     * game mode) and respawn point, then PlayerEvent.Clone is posted with wasDeath true. What the old one
     * carried it dropped.
     */
    public void restoreFrom(ServerPlayer old) {
        m_150110_().f_35934_ = old.m_150110_().f_35934_;
        m_150110_().f_35937_ = old.m_150110_().f_35937_;
        this.respawnDimension = old.respawnDimension;
        this.respawnPosition = old.respawnPosition;
        this.respawnAngle = old.respawnAngle;
        this.respawnForced = old.respawnForced;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, old, true));
    }

    /** The respawn point's position, or null when the player has none. */
    @Nullable
    public BlockPos respawnPosition() {
        return respawnPosition;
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

    /** Saves the level the player is in and its respawn point with the rest of its data. */
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
        if (respawnPosition != null) {
            tag.m_128405_("SpawnX", respawnPosition.m_123341_());
            tag.m_128405_("SpawnY", respawnPosition.m_123342_());
            tag.m_128405_("SpawnZ", respawnPosition.m_123343_());
            tag.m_128350_("SpawnAngle", respawnAngle);
            tag.m_128379_("SpawnForced", respawnForced);
            tag.m_128359_("SpawnDimension", respawnDimension.m_135782_().toString());
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("SpawnX")) {
            this.respawnPosition = new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ"));
            this.respawnAngle = tag.m_128457_("SpawnAngle");
            this.respawnForced = tag.m_128471_("SpawnForced");
            this.respawnDimension = ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(tag.m_128461_("SpawnDimension")));
        }
    }

    /** tickDeath: counts only; the server's respawn replaces the player. */
    @Override
    protected void m_6153_() {
        this.f_20919_++;
    }
}
