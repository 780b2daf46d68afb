package com.melvadex.world.gen;

import com.melvadex.MelvaDexMod;
import com.melvadex.config.MelvaDexConfig;
import com.melvadex.world.ModDimensions;
import com.melvadex.world.gen.atlas.Atlas;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The atlas as the server has it, and the plan it is laid out by. The plan is written once
 * to Aurelia's own folder and read back thereafter, so a world keeps its plan. A world whose
 * Aurelia already has land but no plan keeps the wide plan; a new world plans by the config.
 */
@Mod.EventBusSubscriber(modid = "melvadex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AtlasHolder
{
  private static final String FILE = "aurelia_plan.txt";

  /**
   * Set while a server runs, null otherwise; volatile so generation threads see a new atlas at
   * once.
   */
  private static volatile Atlas current;
  private static final Atlas FALLBACK = new Atlas(0L, Atlas.Settings.DEFAULT);

  private AtlasHolder()
  {
  }

  /** This world's atlas; never null, a seed-0 default atlas while no server is running. */
  public static Atlas get()
  {
    // Read once, so the null check and the return see the same atlas.
    final Atlas atlas = current;
    return atlas != null ? atlas : FALLBACK;
  }

  @SubscribeEvent
  public static void onAboutToStart(ServerAboutToStartEvent event)
  {
    final long seed = event.getServer().m_129910_().m_246337_().m_245499_();
    // Filled by planOf with the ring's near and far distances.
    final int[] ring = new int[2];
    final Atlas.Settings settings = planOf(event.getServer(), ring);
    // A new atlas per server start; the biome caches notice it by identity.
    current = new Atlas(seed, settings, ring[0], ring[1]);
    MelvaDexMod.LOGGER.info(
        "Aurelia's atlas drawn for seed {}: boss sites {} apart (never nearer than {}),"
            + " main-boss sites every {} of them, provinces {} across",
        seed, (int) current.sites.spacing, settings.miniMin(), current.sites.period,
        settings.province());
  }

  private static Atlas.Settings fromConfig()
  {
    return new Atlas.Settings(
        MelvaDexConfig.miniBossTargetSpacing(),
        MelvaDexConfig.miniBossMinDistance(),
        MelvaDexConfig.mainBossMinDistance(),
        MelvaDexConfig.structureFrequency(),
        MelvaDexConfig.biomeSize());
  }

  /** This world's plan, written the first time the matter is decided there.
   * {@code ring} is filled with Musterhold's ring, from the plan if it has one, else from the config. */
  private static Atlas.Settings planOf(MinecraftServer server, int[] ring)
  {
    final Path folder = DimensionType.m_196975_(
        ModDimensions.AURELIA, server.m_129843_(LevelResource.f_78182_));
    final Path file = folder.resolve(FILE);

    // Set before the file is read, so a plan lacking the ring is given the config's ring.
    ring[0] = MelvaDexConfig.hubMinDistance();
    ring[1] = MelvaDexConfig.hubMaxDistance();

    if (Files.isRegularFile(file))
    {
      try
      {
        final Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8))
        {
          p.load(in);
        }
        final var read = new Atlas.Settings(
            Integer.parseInt(p.getProperty("bossSpacing")),
            Integer.parseInt(p.getProperty("bossMinDistance")),
            Integer.parseInt(p.getProperty("mainBossDistance")),
            Double.parseDouble(p.getProperty("structureFrequency")),
            Integer.parseInt(p.getProperty("biomeSize")));

        // The ring is taken from the plan only when both its ends are there.
        if (p.getProperty("hubMinDistance") != null && p.getProperty("hubMaxDistance") != null)
        {
          ring[0] = Integer.parseInt(p.getProperty("hubMinDistance"));
          ring[1] = Integer.parseInt(p.getProperty("hubMaxDistance"));
        }
        else
        { // A plan without the castle's ring: the config's ring is appended to it.
          // Appending writes the ring into the plan, so the next start reads it back instead of
          // the config. If appending fails, the config's ring is used for this start only.
          try
          {
            Files.writeString(file,
                "# Musterhold (1.1): the ring round the arrival it stands in.\n"
                    + "hubMinDistance=" + ring[0] + "\nhubMaxDistance=" + ring[1] + "\n",
                StandardCharsets.UTF_8, StandardOpenOption.APPEND);
          }
          catch (IOException e)
          {
            MelvaDexMod.LOGGER.error(
                "The ring of the castle could not be added to {} ({})", file, e.toString());
          }
        }
        // The plan read here is returned even when the ring could not be added to it.
        return read;
      }
      catch (IOException | RuntimeException unreadable)
      { // An unreadable plan: it is decided afresh below.
        MelvaDexMod.LOGGER.error(
            "Aurelia's plan in {} cannot be read ({}): the plan is decided afresh",
            file, unreadable.toString());
      }
    }

    final String how;
    final Atlas.Settings settings;
    // Land made before any plan was written keeps the wide layout so new chunks match old ones.
    if (hasLand(folder))
    { // Land already made without a plan: the wide plan, with the config's structure frequency.
      final Atlas.Settings wide = Atlas.Settings.WIDE;
      settings = new Atlas.Settings(wide.targetSpacing(), wide.miniMin(), wide.mainMin(),
          MelvaDexConfig.structureFrequency(), wide.province());
      how = "this world's Aurelia was made before 0.3.1: it keeps the wide plan it has";
    }
    else
    {
      settings = fromConfig();
      how = "a new Aurelia: the plan is the config's";
    }

    // Any plan found unreadable above is overwritten here.
    try
    {
      Files.createDirectories(folder);
      final String text =
          "# The plan this world's Aurelia is laid out by. Written once by the Crimson Witch mod; a world keeps it.\n"
        + "# To have this world's Aurelia made again by the config's present numbers: close the game and delete this whole folder\n"
        + "# (dimensions/melvadex/aurelia). The Overworld is not touched.\n"
        + "bossSpacing=" + settings.targetSpacing() + "\n"
        + "bossMinDistance=" + settings.miniMin() + "\n"
        + "mainBossDistance=" + settings.mainMin() + "\n"
        + "structureFrequency=" + settings.frequency() + "\n"
        + "biomeSize=" + settings.province() + "\n"
        + "hubMinDistance=" + ring[0] + "\n"
        + "hubMaxDistance=" + ring[1] + "\n";
      Files.writeString(file, text, StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      MelvaDexMod.LOGGER.error(
          "Aurelia's plan could not be written to {} ({}): it will be decided again next time",
          file, e.toString());
    }
    MelvaDexMod.LOGGER.info("Aurelia's plan ({}): boss sites {} apart, provinces {} across",
        how, settings.targetSpacing(), settings.province());
    return settings;
  }

  private static boolean hasLand(Path folder)
  {
    final Path regions = folder.resolve("region");
    if (!Files.isDirectory(regions)) return false;
    try (Stream<Path> files = Files.list(regions))
    {
      return files.anyMatch(f -> {
        try
        {
          return f.getFileName().toString().endsWith(".mca") && Files.size(f) > 0L;
        }
        catch (IOException e)
        {
          return false;
        }
      });
    }
    catch (IOException e)
    {
      return false;
    }
  }

  @SubscribeEvent
  public static void onStopped(ServerStoppedEvent event)
  {
    // Between servers get() returns the seed-0 fallback again.
    current = null;
  }
}
