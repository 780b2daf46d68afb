// Stand-in for Forge 47's net.minecraftforge.network.NetworkEvent: only what MelvaDex calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/** Holds {@link Context}, what a message handler is given. */
public final class NetworkEvent {
    private NetworkEvent() {
    }

    /** A message's delivery: its direction and, going to the server, the player who sent it. */
    public static final class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The sending player for client-to-server messages; null for server-to-client ones. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the receiving side's main thread: at once here (one thread plays both sides). */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) {
            // nothing waits on it here: the handler has already run when this is called
        }
    }
}
