package com.melvadex.fight.prop;

/**
 * The faces a {@link FightProp} can wear. The ordinal is synched as the look id, so new
 * looks should be appended, never inserted.
 */
public enum PropLook {
    ICE_SHARD,
    ICE_LANCE,
    MARK_LANCE,
    LOTUS,
    ICICLE,
    MOTH,
    CINDERWING,
    MOURNING_CLOAK,
    MOLTEN_ROCK,
    BLACK_SUN,
    TWISTER,
    PYRE_ROSE;

    /**
     * values() returns a new array on each call, so it is cached once.
     */
    private static final PropLook[] VALUES = values();

    public static PropLook byId(int id) {
        return id >= 0 && id < VALUES.length ? VALUES[id] : ICE_SHARD;
    }
}
