/*
 * Carries the crypt-zone state over the network as one boolean and then three ints, written and
 * read in that order. The handler runs only on the client.
 */
package com.melvadex.network;

import com.melvadex.client.ClientPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client crypt zone: whether the player is inside, the stair column and the crypt's top. */
public record CryptZonePacket(boolean inside, int stairX, int stairZ, int top) {

    /**
     * A shared instance for a player outside any crypt, with all coordinates zero.
     */
    public static final CryptZonePacket OUTSIDE = new CryptZonePacket(false, 0, 0, 0);

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(inside);
        buf.writeInt(stairX);
        buf.writeInt(stairZ);
        buf.writeInt(top);
    }

    public static CryptZonePacket decode(FriendlyByteBuf buf) {
        // Reads in encode's order: the flag, stair X, stair Z, then the top.
        return new CryptZonePacket(buf.readBoolean(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleCryptZone(this));
        ctx.get().setPacketHandled(true);
    }
}
