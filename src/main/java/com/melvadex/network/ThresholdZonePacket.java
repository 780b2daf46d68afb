/*
 * Tells the client where a threshold zone sits on the x/z plane and which mood it has. handle
 * forwards it to ClientPacketHandlers.handleThresholdZone only on the client.
 */
package com.melvadex.network;

import com.melvadex.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client threshold zone: position and mood. */
public record ThresholdZonePacket(int x, int z, int mood) {

    /**
     * Mood codes go out as one byte and come back through the signed readByte. Values 0–2
     * round-trip unchanged, while anything above 127 would come back negative.
     */
    public static final int STORM = 0;
    public static final int STILL = 1;
    public static final int OPEN = 2;

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(x);
        buf.writeInt(z);
        buf.writeByte(mood);
    }

    public static ThresholdZonePacket decode(FriendlyByteBuf buf) {
        return new ThresholdZonePacket(buf.readInt(), buf.readInt(), buf.readByte());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleThresholdZone(this));
        ctx.get().setPacketHandled(true);
    }
}
