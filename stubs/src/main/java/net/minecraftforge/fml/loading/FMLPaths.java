// Stand-in for Forge 47's net.minecraftforge.fml.loading.FMLPaths: only what MelvaDex calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/** The game's folders; the game directory is the working directory. */
public enum FMLPaths {
    GAMEDIR;

    public Path get() {
        return Paths.get("").toAbsolutePath();
    }
}
