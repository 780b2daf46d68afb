package com.melvadex.item;

/**
 * The Requiem Bloom: a flower grown for the dead, and the offering La Dama's altar takes to begin
 * her ritual (the altar's arena controller consumes it). It shines and carries its tooltip line.
 */
public class RequiemBloomItem extends LoreItem {

    public RequiemBloomItem(Properties properties) {
        super(properties, true);
    }
}
