/*
 * Reports which mobs can spawn naturally at the command source's position. list walks a fixed set
 * of five mob categories and calls table for each. table looks up the biome at the position,
 * fetches the generator's weighted spawn list for that category and formats each entry with its
 * share of the total weight and its pack size. list then splits those lines back into indented
 * chat lines, and in Aurelia it adds values read from MelvaDexConfig and a quiet-zone check from
 * SpawnControl.
 */
package com.melvadex.command;

import com.melvadex.config.MelvaDexConfig;
import com.melvadex.event.SpawnControl;
import com.melvadex.world.ModDimensions;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The {@code spawns} command: what may spawn at the caller's position, by
 * category and weight, and in Aurelia the spawn settings that apply there.
 */
public final class SpawnCommands {

    private SpawnCommands() {
    }

    static LiteralArgumentBuilder<CommandSourceStack> spawns() {
        return Commands.m_82127_("spawns").executes(SpawnCommands::list);
    }

    /**
     * One category's candidates at a position, one line each: registry id, the
     * weight as a percent of the category's total, and the pack size.
     */
    public static String table(ServerLevel level, BlockPos pos, MobCategory category) {
        Holder<Biome> biome = level.m_204166_(pos);
        WeightedRandomList<MobSpawnSettings.SpawnerData> mobs = level.m_7726_().m_8481_()
                .m_223133_(biome, level.m_215010_(), category, pos);
        // Math.max(1, total) below guards the division when the list is empty or every weight is
        // zero. Integer division truncates, so weights 100, 100 and 95 give 33%, 33% and 32%,
        // which sum to less than 100.
        int total = mobs.m_146338_().stream().mapToInt(spawner -> spawner.m_142631_().m_146281_()).sum();
        StringBuilder out = new StringBuilder();
        for (MobSpawnSettings.SpawnerData d : mobs.m_146338_()) {
            out.append(ForgeRegistries.ENTITY_TYPES.getKey(d.f_48404_)).append(' ')
                    .append(d.m_142631_().m_146281_() * 100 / Math.max(1, total))
                    .append("% (").append(d.f_48405_)
                    .append(d.f_48405_ == d.f_48406_ ? "" : "-" + d.f_48406_).append(")\n");
        }
        // Returns an empty string when the category has no candidates, and list relies on that to
        // choose what to print.
        return out.toString();
    }

    private static int list(CommandContext<CommandSourceStack> c) {
        ServerLevel level = c.getSource().m_81372_();
        // Uses the block containing the source's exact position.
        BlockPos pos = BlockPos.m_274446_(c.getSource().m_81371_());
        // Shows "?" when the biome holder carries no registry key.
        String biome = level.m_204166_(pos).m_203543_().map(k -> k.m_135782_().toString()).orElse("?");

        MutableComponent text = Component.m_237113_(
                "Spawns at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_() + " in ")
                .m_7220_(Component.m_237113_(biome).m_130940_(ChatFormatting.GOLD));

        // Categories outside this array never appear in the report.
        for (MobCategory category : new MobCategory[] {MobCategory.MONSTER, MobCategory.CREATURE,
                MobCategory.AMBIENT, MobCategory.WATER_CREATURE, MobCategory.WATER_AMBIENT}) {
            String table = table(level, pos, category);
            if (!table.isEmpty()) {
                text.m_7220_(Component.m_237113_("\n" + category.m_21607_() + ":").m_130940_(ChatFormatting.GRAY));
                // String.split drops the trailing empty string left by the final newline, so no
                // blank line is added.
                for (String line : table.split("\n")) {
                    text.m_7220_(Component.m_237113_("\n  " + line));
                }
            } else if (category == MobCategory.MONSTER) {
                text.m_7220_(Component.m_237113_("\n" + "monster: none").m_130940_(ChatFormatting.GRAY));
            }
        }

        // In Aurelia, also show the configured spawn settings and whether this is a quiet place.
        if (level.m_46472_() == ModDimensions.AURELIA) {
            // Reported as quiet only when the config option is on and the zone check also passes.
            boolean quiet = MelvaDexConfig.quietStructures() && SpawnControl.inQuietZone(level, pos, true);
            text.m_7220_(Component.m_237113_("\n" + (quiet
                    ? "A quiet place: nothing spawns by itself this near a set piece."
                    : "Not a quiet place.")
                    + " By day as by night: "
                    + (MelvaDexConfig.daylightSpawning() ? "yes" : "no (spawning.daylightSpawning is off)")
                    + ". Hostile creatures near at once: " + MelvaDexConfig.naturalSpawnLimit()
                    + " within " + MelvaDexConfig.naturalSpawnRadius() + " blocks."
            ).m_130940_(ChatFormatting.GRAY));
        }
        // The false flag sends the report to the caller only.
        c.getSource().m_288197_(() -> text, false);
        return 1;
    }
}
