// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.BlockParticleOption: only what MelvaDex calls.
package net.minecraft.core.particles;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** Options of a particle made of a block's texture (breaking bits, dust): the block state. */
public class BlockParticleOption implements ParticleOptions {
    /** Reads the block's id, from a command line or from the network; the block's default state results. */
    public static final ParticleOptions.Deserializer<BlockParticleOption> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        @Override
        public BlockParticleOption m_5739_(ParticleType<BlockParticleOption> type, StringReader reader)
                throws CommandSyntaxException {
            // Only a bare block id is read here, and the block's default state results. The game
            // instead parses a full block state, properties included, from the command text.
            reader.expect(' ');
            StringBuilder id = new StringBuilder();
            while (reader.canRead() && reader.peek() != ' ') id.append(reader.read());
            return new BlockParticleOption(type, block(id.toString(), reader));
        }

        @Override
        public BlockParticleOption m_6507_(ParticleType<BlockParticleOption> type, FriendlyByteBuf buf) {
            try {
                return new BlockParticleOption(type, block(buf.m_130136_(32767), null));
            } catch (CommandSyntaxException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    };

    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    private static BlockState block(String id, StringReader reader) throws CommandSyntaxException {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        Block block = rl == null ? null : ForgeRegistries.BLOCKS.getValue(rl);
        if (block == null) {
            String message = "Unknown block type '" + id + "'";
            throw reader != null ? new CommandSyntaxException(message, reader.getString(), reader.getCursor())
                    : new CommandSyntaxException(message);
        }
        return block.m_49966_();
    }

    /** A codec for the options of a block particle type: {"Name": the block's id}. */
    static Codec<BlockParticleOption> codec(ParticleType<BlockParticleOption> type) {
        return RecordCodecBuilder.create(i -> i.group(Codec.STRING.fieldOf("Name").forGetter(
                (BlockParticleOption o) -> blockId(o.state))).apply(i, id -> {
                    try {
                        return new BlockParticleOption(type, block(id, null));
                    } catch (CommandSyntaxException e) {
                        throw new IllegalArgumentException(e.getMessage(), e);
                    }
                }));
    }

    private static String blockId(BlockState state) {
        return String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_()));
    }

    @Override
    public ParticleType<BlockParticleOption> m_6012_() {
        return type;
    }

    /** The block's id. */
    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        // Writes the block's id as a string, so any non-default properties of the state are lost.
        // The game instead writes the block state's numeric id.
        buf.m_130072_(blockId(state), 32767);
    }

    @Override
    public String m_5942_() {
        return ForgeRegistries.PARTICLE_TYPES.getKey(type) + " " + blockId(state);
    }
}
