// Stand-in for Forge 47's net.minecraftforge.fml.config.ModConfig: only what MelvaDex calls.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * One registered config: its type, spec and mod, and its TOML file {@code <modid>-<type>.toml} in the config
 * folder, which the spec's values are read from at load and written to whenever one is set.
 */
public class ModConfig {
    /** Which side the config belongs to (each has its own file). */
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private Path file;
    /** The file's text as last read or written here: a different text on disk is the user's change. */
    private String known;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml";
    }

    /**
     * Reads the config's file in the folder: a missing file is written with every value at its default, a value
     * the spec can't take is put back to its default and the file rewritten. From then on a set value is saved.
     */
    public void load(Path folder) {
        file = folder.resolve(getFileName());
        if (!Files.exists(file) || read(text())) {
            save();
        }
        spec.setSaver(this::save);
    }

    /**
     * Reads the file again when its text is not what was last read or written here (the user edited it).
     * @return whether it was read again; a file that does not parse is reported and left for the next edit
     */
    public boolean reloadIfChanged() {
        String now;
        try {
            now = Files.exists(file) ? text() : known;
        } catch (UncheckedIOException e) {
            return false;
        }
        if (now.equals(known)) {
            return false;
        }
        try {
            if (read(now)) {
                save();
            }
        } catch (ParsingException e) {
            System.err.println("[config] " + file + " does not parse: " + e.getMessage());
            return false;
        }
        return true;
    }

    private boolean read(String text) {
        known = text;
        return spec.read(TomlFormat.instance().createParser().parse(text));
    }

    private void save() {
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        spec.write(config);
        known = TomlFormat.instance().createWriter().writeToString(config);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, known);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
    }

    private String text() {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }
}
