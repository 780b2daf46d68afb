/*
 * Sends a world-state NBT tag to the client. decode replaces a null tag with an empty one, and
 * handle forwards it to ClientPacketHandlers.handleWorldState only on the client.
 */
package com.melvadex.network;

import com.melvadex.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: world state. */
public record WorldStatePacket(CompoundTag data) {

    public void encode(FriendlyByteBuf buf) {
        buf.m_130079_(data);
    }

    public static WorldStatePacket decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        return new WorldStatePacket(tag == null ? new CompoundTag() : tag);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleWorldState(this));
        // Marked handled on both sides, even where DistExecutor skips the call.
        ctx.get().setPacketHandled(true);
    }
}
