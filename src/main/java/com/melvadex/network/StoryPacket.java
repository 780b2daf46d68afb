/*
 * Carries story events to the client as a one-byte kind plus an NBT tag whose contents vary by
 * kind. decode replaces a null tag with an empty one, and handle sends the record to
 * ClientPacketHandlers.handleStory only on the client.
 */
package com.melvadex.network;

import com.melvadex.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client story messages: dialogue, the journal, toasts and barks. */
public record StoryPacket(int kind, CompoundTag data) {

    /**
     * Message kinds, read back unsigned in the range 0–255.
     */
    public static final int DIALOGUE = 0;
    public static final int DIALOGUE_END = 1;
    public static final int JOURNAL = 2;
    public static final int TOAST = 3;
    public static final int BARK = 4;

    /** Toast flavours. */
    public static final int TOAST_ITEM = 0;
    /**
     * These numbers overlap the message kinds above, so a toast flavour cannot be told from a kind
     * by its value alone.
     */
    public static final int TOAST_QUEST_ACCEPT = 1;
    public static final int TOAST_QUEST_READY = 2;
    public static final int TOAST_QUEST_DONE = 3;
    public static final int TOAST_DEED = 4;
    public static final int TOAST_NAME = 5;
    public static final int TOAST_PLACE = 6;

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(kind);
        buf.m_130079_(data);
    }

    public static StoryPacket decode(FriendlyByteBuf buf) {
        int kind = buf.readUnsignedByte();
        CompoundTag tag = buf.m_130260_();
        return new StoryPacket(kind, tag == null ? new CompoundTag() : tag);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleStory(this));
        ctx.get().setPacketHandled(true);
    }
}
