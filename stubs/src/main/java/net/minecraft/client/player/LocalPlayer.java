// Stand-in for Minecraft 1.20.1's net.minecraft.client.player.LocalPlayer: only what MelvaDex calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * The client's own player. The host plays both sides in one process, so each client tick copies position,
 * rotation and motion from the server player it stands for ({@link #syncFrom}); its vehicle is that player's.
 */
public class LocalPlayer extends AbstractClientPlayer {
    /** input: the movement keys this tick. */
    public Input f_108618_ = new Input();
    private ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.m_36316_().getName());
        this.server = server;
    }

    /** getVehicle: what the server player rides (both sides share the entities). */
    @Override
    public Entity m_20202_() {
        return server.m_20202_();
    }

    /** displayClientMessage: shown to the player, in chat or on the action bar. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    /** Copies position, previous position, rotation, motion, tick count and health from the server player. */
    public void syncFrom(ServerPlayer from) {
        this.server = from;
        this.f_19854_ = from.f_19854_;
        this.f_19855_ = from.f_19855_;
        this.f_19856_ = from.f_19856_;
        this.f_19859_ = from.f_19859_;
        this.f_19860_ = from.f_19860_;
        this.m_6034_(from.m_20185_(), from.m_20186_(), from.m_20189_());
        this.m_146922_(from.m_146908_());
        this.m_146926_(from.m_146909_());
        this.m_20256_(from.m_20184_());
        this.f_19797_ = from.f_19797_;
        this.m_21153_(from.m_21223_());
    }
}
