/*
 * Carries a client's request to the server as an action code, an integer argument and an NBT tag.
 * encode and decode move the three fields in the same order, and decode swaps a null tag for an
 * empty one. handle passes the packet, together with its sending player, to ServerActions.handle.
 */
package com.melvadex.network;

import com.melvadex.server.ServerActions;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client → server action with an optional NBT payload. */
public record ActionPacket(int action, int arg, CompoundTag data) {

    /**
     * Action codes travel as one byte and are read back unsigned, so they must stay within 0–255.
     */
    public static final int SHRINE_REST = 0;
    public static final int SHRINE_TRAVEL = 1;
    public static final int SHRINE_RETURN_HOME = 2;
    public static final int WEAPON_SKILL = 3;
    public static final int SKIP_CINEMATIC = 4;
    public static final int SHRINE_ATTUNE = 5;
    public static final int MOUNT_JUMP = 6;
    public static final int DIALOGUE = 7;
    public static final int JOURNAL = 8;
    /**
     * These reuse the values 0–3, so by value alone they cannot be told apart from the first four
     * action codes.
     */
    public static final int DIALOGUE_LINE = 0;
    public static final int DIALOGUE_CONTINUE = 1;
    public static final int DIALOGUE_CHOOSE = 2;
    public static final int DIALOGUE_CLOSE = 3;

    /**
     * Supplies an empty tag rather than null, so encode always has a tag to write.
     */
    public static ActionPacket of(int action, int arg) {
        return new ActionPacket(action, arg, new CompoundTag());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(action);
        buf.m_130130_(arg);
        buf.m_130079_(data);
    }

    public static ActionPacket decode(FriendlyByteBuf buf) {
        int action = buf.readUnsignedByte();
        int arg = buf.m_130242_();
        CompoundTag tag = buf.m_130260_();
        return new ActionPacket(action, arg, tag == null ? new CompoundTag() : tag);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // getSender is null when no player sent the packet; then nothing runs, but the packet is
        // still marked handled.
        ServerPlayer player = ctx.get().getSender();
        if (player != null) ServerActions.handle(player, this);
        ctx.get().setPacketHandled(true);
    }
}
