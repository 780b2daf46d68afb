/*
 * Sends a full-screen or positioned client effect: a kind, a short float array, a colour, an
 * optional position and two optional text lines. encode writes a presence boolean before each
 * optional value, and decode reads them back in the same order, so the record rebuilds nulls
 * wherever the server had them. handle forwards the record to ClientPacketHandlers.handleScreenFx
 * only on the client.
 */
package com.melvadex.network;

import com.melvadex.client.ClientPacketHandlers;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Full-screen and contextual client effects.
 * Optional fields cost a byte when absent.
 */
public record ScreenFxPacket(int kind, float[] params, int color,
                             @Nullable Vec3 pos,
                             @Nullable Component line1, @Nullable Component line2) {

    public static ScreenFxPacket of(int kind, float[] params, int color,
                                    @Nullable Vec3 pos, @Nullable Component line1, @Nullable Component line2) {
        return new ScreenFxPacket(kind, params, color, pos, line1, line2);
    }

    /**
     * Lets handlers read parameters the sender left out; with a two-element array, param(3, 1f)
     * returns 1f.
     */
    public float param(int index, float fallback) {
        return index < params.length ? params[index] : fallback;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(kind);
        // The count is one byte and is read back unsigned on the other side.
        buf.writeByte(params.length);
        for (float p : params) buf.writeFloat(p);
        buf.writeInt(color);
        // For example, pos null, line1 set and line2 null go out as false, true, the component,
        // false.
        buf.writeBoolean(pos != null);
        if (pos != null) {
            buf.writeDouble(pos.f_82479_);
            buf.writeDouble(pos.f_82480_);
            buf.writeDouble(pos.f_82481_);
        }
        buf.writeBoolean(line1 != null);
        if (line1 != null) buf.m_130083_(line1);
        buf.writeBoolean(line2 != null);
        if (line2 != null) buf.m_130083_(line2);
    }

    public static ScreenFxPacket decode(FriendlyByteBuf buf) {
        int kind = buf.readUnsignedByte();
        // The client keeps at most eight parameters, so on that side param returns the fallback
        // for index 8 and above.
        int count = Math.min(buf.readUnsignedByte(), 8);
        float[] params = new float[count];
        for (int i = 0; i < count; i++) params[i] = buf.readFloat();
        int color = buf.readInt();
        Vec3 pos = buf.readBoolean()
                ? new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()) : null;
        Component line1 = buf.readBoolean() ? buf.m_130238_() : null;
        Component line2 = buf.readBoolean() ? buf.m_130238_() : null;
        return new ScreenFxPacket(kind, params, color, pos, line1, line2);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleScreenFx(this));
        ctx.get().setPacketHandled(true);
    }
}
