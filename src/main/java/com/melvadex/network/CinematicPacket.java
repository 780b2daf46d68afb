/*
 * Carries a cinematic request over the network: encode writes the id and then the fields in
 * declaration order, and decode reads them back in that same order. On arrival, handle runs the
 * client handler only on the client side, then marks the packet handled.
 */
package com.melvadex.network;

import com.melvadex.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: play a cinematic at a point, framing an entity (-1 for none); an empty id stops it. */
public record CinematicPacket(String id, double x, double y, double z, float yaw, int entityId) {

    public void encode(FriendlyByteBuf buf) {
        // The 64-character limit must match the one in decode, or the stream falls out of step.
        buf.m_130072_(id, 64);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeFloat(yaw);
        buf.writeInt(entityId);
    }

    public static CinematicPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the reads follow the encode order.
        return new CinematicPacket(buf.m_130136_(64), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readFloat(), buf.readInt());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleCinematic(this));
        ctx.get().setPacketHandled(true);
    }
}
