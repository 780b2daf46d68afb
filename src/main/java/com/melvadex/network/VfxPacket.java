/*
 * Describes one spatial effect for the client: its kind, position, a float parameter array, two
 * colours, a duration, an optional entity and a variant. encode and decode move the fields in one
 * fixed order, and handle forwards the rebuilt record to ClientPacketHandlers.handleVfx only on
 * the client.
 */
package com.melvadex.network;

import com.melvadex.client.ClientPacketHandlers;
import com.melvadex.vfx.VfxKind;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client spatial effect. {@code params} is a tiny float bag whose
 * meaning is defined by the {@link VfxKind} consumer — keep it ≤ 16 floats.
 */
public record VfxPacket(VfxKind kind, double x, double y, double z,
                        float[] params, int color, int color2,
                        int duration, int entityId, int variant) {

    public static final int MAX_PARAMS = 16;

    public void encode(FriendlyByteBuf buf) {
        // The kind travels as its enum ordinal in one byte. Reordering the VfxKind constants
        // changes what each byte means, so both sides need the same enum order.
        buf.writeByte(kind.ordinal());
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
        buf.writeByte(params.length);
        for (float p : params) buf.writeFloat(p);
        buf.writeInt(color);
        buf.writeInt(color2);
        buf.m_130130_(duration);
        buf.m_130130_(entityId + 1); // 0 = no entity
        buf.writeByte(variant);
    }

    public static VfxPacket decode(FriendlyByteBuf buf) {
        VfxKind kind = VfxKind.byId(buf.readUnsignedByte());
        double x = buf.readDouble();
        double y = buf.readDouble();
        double z = buf.readDouble();
        // Counts above MAX_PARAMS are clamped, so the client array holds at most 16 entries.
        int count = Math.min(buf.readUnsignedByte(), MAX_PARAMS);
        float[] params = new float[count];
        for (int i = 0; i < count; i++) params[i] = buf.readFloat();
        int color = buf.readInt();
        int color2 = buf.readInt();
        int duration = buf.m_130242_();
        // Undoes the +1 from encode: a wire 0 becomes -1 and a wire 43 becomes entity id 42.
        int entityId = buf.m_130242_() - 1;
        int variant = buf.readUnsignedByte();
        return new VfxPacket(kind, x, y, z, params, color, color2, duration, entityId, variant);
    }

    /**
     * Returns the fallback when the sender supplied fewer parameters; for example, param(2, 0.5f)
     * on a one-element array gives 0.5f.
     */
    public float param(int index, float fallback) {
        return index < params.length ? params[index] : fallback;
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleVfx(this));
        ctx.get().setPacketHandled(true);
    }
}
