/*
 * Tells the client which gauge to show, its value and its flag bits, with hide() as the shortcut
 * that sends kind -1.
 */
package com.melvadex.network;

import com.melvadex.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Gauge state; a {@code kind} of -1 hides the gauge. */
public record GaugePacket(int kind, float value, int flags) {

    public static GaugePacket hide() { return new GaugePacket(-1, 0, 0); }

    public void encode(FriendlyByteBuf buf) {
        // Written as a byte and read back signed, so -1 goes out as 0xFF and returns as -1. kind
        // must therefore stay within -128 to 127.
        buf.writeByte(kind);
        buf.writeFloat(value);
        buf.writeByte(flags);
    }

    public static GaugePacket decode(FriendlyByteBuf buf) {
        // flags are read unsigned, giving 0–255.
        return new GaugePacket(buf.readByte(), buf.readFloat(), buf.readUnsignedByte());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleGauge(this));
        ctx.get().setPacketHandled(true);
    }
}
