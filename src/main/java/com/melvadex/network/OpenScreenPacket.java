/*
 * Asks the client to open a screen chosen by a one-byte id, with an NBT tag of data for it. decode
 * turns a null tag into an empty one, and handle forwards the packet to
 * ClientPacketHandlers.handleOpenScreen only on the client.
 */
package com.melvadex.network;

import com.melvadex.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client request to open a GUI with supporting data. */
public record OpenScreenPacket(int screen, CompoundTag data) {

    /**
     * Screen ids; they are read back unsigned, so the range is 0–255.
     */
    public static final int SHRINE = 0;
    public static final int LORE = 1;

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(screen);
        buf.m_130079_(data);
    }

    public static OpenScreenPacket decode(FriendlyByteBuf buf) {
        int screen = buf.readUnsignedByte();
        CompoundTag tag = buf.m_130260_();
        // Handlers never see a null tag.
        return new OpenScreenPacket(screen, tag == null ? new CompoundTag() : tag);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleOpenScreen(this));
        ctx.get().setPacketHandled(true);
    }
}
