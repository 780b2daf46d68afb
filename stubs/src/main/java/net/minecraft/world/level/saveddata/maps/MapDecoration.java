// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.saveddata.maps.MapDecoration: only what MelvaDex calls.
package net.minecraft.world.level.saveddata.maps;

/** A mark on a map. */
public class MapDecoration {
    /** The kinds of mark. */
    public enum Type {
        PLAYER, FRAME, RED_MARKER, BLUE_MARKER, TARGET_X, TARGET_POINT, PLAYER_OFF_MAP, PLAYER_OFF_LIMITS,
        /**
         * RED_X gives icon 11 here, 26 in the game.
         */
        MANSION, MONUMENT, BANNER_WHITE, RED_X;

        /** getIcon: the byte stored in the map's NBT. */
        public byte m_77803_() {
            return (byte) ordinal();
        }
    }
}
