// Stand-in for Forge 47's net.minecraftforge.network.NetworkHooks: only what MelvaDex calls.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

/** Forge's network helpers. */
public final class NetworkHooks {
    private NetworkHooks() {
    }

    /**
     * The packet that makes a modded entity appear on the client. The client level reads the server's entities
     * here, so the packet only carries the entity.
     */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntity(entity);
    }

    /** The spawn packet: which entity. */
    public record SpawnEntity(Entity entity) implements Packet<ClientGamePacketListener> {
    }
}
