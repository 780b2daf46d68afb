// Stand-in for Minecraft 1.20.1's net.minecraft.commands.arguments.coordinates.BlockPosArgument: only what MelvaDex calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Three block coordinates, each a whole number or `~` / `~n` relative to the source's position. */
public final class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {

    /** The parsed coordinates, resolved against a source when read. */
    public record Coordinates(double[] values, boolean[] relative) {
        BlockPos resolve(Vec3 origin) {
            double[] base = {origin.f_82479_, origin.f_82480_, origin.f_82481_};
            int[] out = new int[3];
            for (int i = 0; i < 3; i++) {
                out[i] = Mth.m_14107_(relative[i] ? base[i] + values[i] : values[i]);
            }
            return new BlockPos(out[0], out[1], out[2]);
        }
    }

    private BlockPosArgument() {}

    /** blockPos(). */
    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    /** getLoadedBlockPos(context, name): every block is loaded here. */
    public static BlockPos m_264582_(CommandContext<CommandSourceStack> context, String name) {
        // Unlike the game, a position outside the world's height limits is not rejected here.
        return context.getArgument(name, Coordinates.class).resolve(context.getSource().m_81371_());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw reader.error("Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                relative[i] = true;
                if (!reader.canRead() || reader.peek() == ' ') continue;
            }
            // Only whole numbers are read, so a relative offset such as ~1.5 and local ^
            // coordinates fail here, though the game accepts both.
            values[i] = reader.readInt();
        }
        return new Coordinates(values, relative);
    }
}
