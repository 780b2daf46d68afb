// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.loot.LootParams: only what MelvaDex calls.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** What a loot roll is given: the level, the parameters and the luck. */
public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck) {
        this.level = level;
        this.params = java.util.Collections.unmodifiableMap(new HashMap<>(params));
        this.luck = luck;
    }

    /** hasParam(param) */
    public boolean m_287249_(LootContextParam<?> param) {
        return params.containsKey(param);
    }

    /** getLuck() */
    public float m_287265_() {
        return luck;
    }

    /** Gathers the parameters of a roll. */
    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();
        private float luck;

        public Builder(ServerLevel level) {
            this.level = level;
        }

        /** withParameter(param, value) */
        public <T> Builder m_287286_(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** withLuck(luck) */
        public Builder m_287239_(float luck) {
            this.luck = luck;
            return this;
        }

        /**
         * create(set): the parameters, checked against the set: a required one missing or one the set does
         * not allow is an IllegalArgumentException, as in the game.
         */
        public LootParams m_287235_(LootContextParamSet set) {
            Set<LootContextParam<?>> extra = new java.util.HashSet<>(params.keySet());
            extra.removeAll(set.m_81398_());
            if (!extra.isEmpty()) {
                throw new IllegalArgumentException("Parameters not allowed in this parameter set: " + extra);
            }
            Set<LootContextParam<?>> missing = new java.util.HashSet<>(set.m_81394_());
            missing.removeAll(params.keySet());
            if (!missing.isEmpty()) {
                throw new IllegalArgumentException("Missing required parameters: " + missing);
            }
            return new LootParams(level, params, luck);
        }
    }
}
