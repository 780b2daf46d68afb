// Stand-in for Minecraft 1.20.1's net.minecraft.server.players.PlayerList: only what MelvaDex calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * The players on the server, what each had when it logged out (the game's player data, kept in memory) and
 * each player's advancements, which outlive its objects (respawns, logins).
 */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, CompoundTag> saved = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    /**
     * Joins a player: adds it to the list and to its level (EntityJoinLevelEvent). The host fires
     * PlayerLoggedInEvent once the client side is up.
     */
    public void addPlayer(ServerPlayer player) {
        if (players.contains(player)) {
            return;
        }
        players.add(player);
        if (player.m_9236_() != null) {
            player.m_9236_().m_7967_(player);
        }
    }

    /** getPlayers. */
    public List<ServerPlayer> m_11314_() {
        return Collections.unmodifiableList(players);
    }

    /** getPlayer(uuid), or null. */
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(uuid)) {
                return p;
            }
        }
        return null;
    }

    /** The advancements of the player with this object's id, now held for this object. */
    public PlayerAdvancements advancements(ServerPlayer player) {
        PlayerAdvancements of = advancements.computeIfAbsent(player.m_20148_(), id -> new PlayerAdvancements(player));
        of.setPlayer(player);
        return of;
    }

    /**
     * remove (logout): PlayerLoggedOutEvent is posted, the player's data saved, and the player leaves its
     * level and the list.
     */
    public void remove(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        saved.put(player.m_20148_(), player.m_20240_(new CompoundTag()));
        player.m_142687_(Entity.RemovalReason.DISCARDED);
        players.remove(player);
    }

    /**
     * Login of a player who left: a new object made from its saved data, in the level it left, joins that
     * level and the list (addPlayer). The host fires PlayerLoggedInEvent once the client side is up.
     */
    public ServerPlayer login(MinecraftServer server, UUID id, String name) {
        CompoundTag data = saved.remove(id);
        ServerLevel level = data == null ? null : server.m_129880_(
                ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(data.m_128461_("Dimension"))));
        ServerPlayer player = new ServerPlayer(server, level != null ? level : server.m_129783_(),
                new GameProfile(id, name));
        if (data != null) {
            player.m_20258_(data);
        }
        addPlayer(player);
        return player;
    }

    /**
     * respawn (after the death screen's Respawn): a new object takes the dead player's place (restoreFrom,
     * which posts PlayerEvent.Clone). It stands on top of the respawn point's column, or at the overworld's
     * spawn when the player has none (or its level is gone); the old object leaves its level and the list and
     * the new one joins them. The host fires PlayerRespawnEvent once the client has it.
     */
    public ServerPlayer respawn(ServerPlayer old) {
        BlockPos point = old.respawnPosition();
        ServerLevel level = point == null ? null : old.f_8924_.m_129880_(old.m_8963_());
        BlockPos at = level == null ? null : level.m_5452_(Heightmap.Types.MOTION_BLOCKING, point);
        if (level == null) {
            level = old.f_8924_.m_129880_(Level.f_46428_);
            at = level.m_220360_();
        }
        ServerPlayer fresh = new ServerPlayer(old.f_8924_, level, old.m_36316_());
        fresh.restoreFrom(old);
        fresh.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, old.m_146908_(), 0.0F);
        fresh.m_20256_(Vec3.f_82478_);
        old.m_142687_(Entity.RemovalReason.DISCARDED);
        players.remove(old);
        addPlayer(fresh);
        return fresh;
    }
}
