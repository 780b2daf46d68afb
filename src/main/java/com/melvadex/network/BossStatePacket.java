/*
 * Sends one boss bar's state to the client, keyed by a UUID. encode and decode walk the fields in
 * the same order, and handle hands the decoded record to ClientPacketHandlers.handleBossState only
 * on the client side.
 */
package com.melvadex.network;

import com.melvadex.client.ClientPacketHandlers;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client boss-bar state, keyed by a UUID. */
public record BossStatePacket(UUID barId, int style, int phase, float stance,
                              int flags, int entityId) {

    /**
     * Bit flags combined with OR, and all eight fit in the one flags byte. For example
     * FLAG_ENRAGED | FLAG_SHIELD = 130 is written and read back unsigned as 130.
     */
    public static final int FLAG_REMOVE = 1;
    public static final int FLAG_ENRAGED = 2;
    public static final int FLAG_STAGGERED = 4;
    public static final int FLAG_HALF = 8;
    public static final int FLAG_THIRDS = 16;
    public static final int FLAG_VIGIL = 32;
    public static final int FLAG_DAMA = 64;
    public static final int FLAG_SHIELD = 128;

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(barId);
        buf.writeByte(style);
        buf.writeByte(phase);
        buf.writeFloat(stance);
        buf.writeByte(flags);
        buf.m_130130_(entityId + 1);          // 0 = no entity
    }

    public static BossStatePacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, which keeps the reads in the order encode wrote
        // them. The final minus one turns a wire 0 back into -1 and a wire 43 into entity id 42.
        return new BossStatePacket(buf.m_130259_(), buf.readUnsignedByte(),
                buf.readUnsignedByte(), buf.readFloat(), buf.readUnsignedByte(),
                buf.m_130242_() - 1);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleBossState(this));
        ctx.get().setPacketHandled(true);
    }
}
