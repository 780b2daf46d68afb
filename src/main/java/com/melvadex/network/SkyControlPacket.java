/*
 * Passes a named sky action, a string argument and a float to the client, where handle forwards
 * them to ClientPacketHandlers.handleSkyControl.
 */
package com.melvadex.network;

import com.melvadex.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client sky control: an action name, an argument and a value. */
public record SkyControlPacket(String action, String arg, float value) {

    public void encode(FriendlyByteBuf buf) {
        // The limits 32 and 64 appear on both the write and the read. Changing only one side would
        // make the two ends disagree about the allowed string length.
        buf.m_130072_(action, 32);
        buf.m_130072_(arg, 64);
        buf.writeFloat(value);
    }

    public static SkyControlPacket decode(FriendlyByteBuf buf) {
        return new SkyControlPacket(buf.m_130136_(32), buf.m_130136_(64), buf.readFloat());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleSkyControl(this));
        ctx.get().setPacketHandled(true);
    }
}
