// Stand-in for Forge 47's net.minecraftforge.network.simple.SimpleChannel: only what MelvaDex calls.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A channel of typed messages. Sending one encodes it into a {@link FriendlyByteBuf} (its index as a varint,
 * then the message's encoder), decodes it again, and runs its handler as the other side would, in the same
 * process: server-to-client messages once for the one client (when the target has any player), with no sender;
 * client-to-server messages against the joined player, handled when the server next runs its queued work
 * ({@link #flushToServer}: before each tick and after each host action), never inside the sending call.
 */
public class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    /** Client-to-server messages sent and not yet handled by the server. */
    private static final List<Runnable> TO_SERVER = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    /** Sends a message to the players of a target (a server-to-client message). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> m = lookup(message);
        if (m.direction == NetworkDirection.PLAY_TO_SERVER) {
            throw new IllegalStateException(message.getClass().getName() + " goes to the server, not to players");
        }
        List<ServerPlayer> players = target.players();
        if (!players.isEmpty()) {
            deliver(m, message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    /** Sends a message from the client to the server, as the joined player. */
    public <M> void sendToServer(M message) {
        Message<M> m = lookup(message);
        if (m.direction == NetworkDirection.PLAY_TO_CLIENT) {
            throw new IllegalStateException(message.getClass().getName() + " goes to the client, not the server");
        }
        MinecraftServer server = MinecraftServer.current();
        List<ServerPlayer> players = server == null ? List.of() : server.m_6846_().m_11314_();
        if (players.isEmpty()) {
            throw new IllegalStateException("No player to send " + message.getClass().getName() + " as");
        }
        // As over a real connection, the server reads it when it next runs its queued work, not inside this call.
        ServerPlayer sender = players.get(0);
        FriendlyByteBuf buf = encode(m, message);
        TO_SERVER.add(() -> handle(buf, NetworkDirection.PLAY_TO_SERVER, sender));
    }

    /** Has the server handle the client-to-server messages sent so far (between ticks and host actions). */
    public static void flushToServer() {
        while (!TO_SERVER.isEmpty()) {
            List<Runnable> batch = new ArrayList<>(TO_SERVER);
            TO_SERVER.clear();
            batch.forEach(Runnable::run);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> Message<M> lookup(M message) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName()
                    + " is not registered on channel " + name);
        }
        return m;
    }

    private <M> void deliver(Message<M> m, M message, NetworkDirection direction, ServerPlayer sender) {
        handle(encode(m, message), direction, sender);
    }

    private <M> FriendlyByteBuf encode(Message<M> m, M message) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(m.index);
        m.encoder.accept(message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private <M> void handle(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        Message<M> received = (Message<M>) byIndex.get(buf.m_130242_());
        M decoded = received.decoder.apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        received.consumer.accept(decoded, () -> context);
    }

    private <M> void add(Message<M> message) {
        if (byIndex.containsKey(message.index) || byType.containsKey(message.type)) {
            throw new IllegalArgumentException("Message index " + message.index + " or type "
                    + message.type.getName() + " registered twice on channel " + name);
        }
        byIndex.put(message.index, message);
        byType.put(message.type, message);
    }

    private record Message<M>(Class<M> type, int index, NetworkDirection direction,
            BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    /** Describes one message type: how it is written, read and handled; {@link #add} registers it. */
    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> value) {
            encoder = value;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> value) {
            decoder = value;
            return this;
        }

        /** The handler, run on the receiving side's main thread (the one thread here). */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> value) {
            consumer = value;
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Message " + type.getName()
                        + " needs an encoder, decoder and consumer");
            }
            channel.add(new Message<>(type, index, direction, encoder, decoder, consumer));
        }
    }
}
