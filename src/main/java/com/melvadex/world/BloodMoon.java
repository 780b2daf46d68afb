package com.melvadex.world;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Whether a blood moon is up in Aurelia right now. */
public final class BloodMoon {
    private BloodMoon() {
    }

    public static boolean isActive(Level level) {
        return level instanceof ServerLevel server
                && ModDimensions.isAurelia(server)
                && WorldEvents.isActive(server, "blood_moon");
    }

    /** Ticks left of the blood moon, or 0 if none is up. */
    public static int ticksLeft(Level level) {
        // The cast holds because isActive is only true for a ServerLevel.
        return isActive(level) ? WorldEvents.data((ServerLevel) level).remaining : 0;
    }
}
