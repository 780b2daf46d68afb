// Stand-in for Mojang authlib's com.mojang.authlib.GameProfile: only what MelvaDex calls.
package com.mojang.authlib;

import java.util.UUID;

/** A player's id and name. */
public class GameProfile {
    private final UUID id;
    private final String name;

    /**
     * Unlike authlib, this stub takes a null id and name without throwing.
     */
    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
