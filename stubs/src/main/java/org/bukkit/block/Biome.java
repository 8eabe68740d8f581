// Stand-in of the Paper API: org.bukkit.block.Biome.
package org.bukkit.block;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum Biome implements Keyed {
    /**
     * Only three biomes exist here; Paper defines every biome of the game.
     */
    PLAINS, NETHER_WASTES, THE_END;

    private final NamespacedKey key = new NamespacedKey(NamespacedKey.MINECRAFT, name().toLowerCase(Locale.ROOT));

    @Override
    public NamespacedKey getKey() { return key; }
}
