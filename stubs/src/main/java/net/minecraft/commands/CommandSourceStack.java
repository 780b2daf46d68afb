// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack: only what MelvaDex calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command: the server, a level, a position, an entity (null for the server's own source) and a
 * permission level (the single-player operator has 4). Feedback is printed as the player sees it.
 */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    @Nullable
    private final Entity entity;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, @Nullable Entity entity,
                              int permissionLevel) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
    }

    /** hasPermission: whether the source's permission level reaches {@code level}. */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getServer. */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** getLevel. */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getPosition: where the command runs from. */
    public Vec3 m_81371_() {
        return position;
    }

    /** getEntity: the entity running the command, null for the server. */
    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    /** getPlayer: the running entity when it is a player, else null. */
    @Nullable
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /** getPlayerOrException: the running player, or the "a player is required" error. */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        return m_81375_();
    }

    /** sendSuccess: command feedback; {@code broadcastToOps} reaches no one else with a single player. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        System.out.println("[feedback] " + message.get().getString());
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        m_288197_(message, broadcastToOps);
    }

    /** sendFailure: the red failure line. */
    public void m_81352_(Component message) {
        System.out.println("[failure] " + message.getString());
    }

    public void sendFailure(Component message) {
        m_81352_(message);
    }
}
