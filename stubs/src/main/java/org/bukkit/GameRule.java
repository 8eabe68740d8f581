// Stand-in of the Paper API: org.bukkit.GameRule; the worlds keep the values.
package org.bukkit;

import java.util.List;

public final class GameRule<T> {
    public static final GameRule<Boolean> DO_TILE_DROPS = new GameRule<>("doTileDrops");
    public static final GameRule<Boolean> SHOW_DEATH_MESSAGES = new GameRule<>("showDeathMessages");

    private final String name;

    private GameRule(String name) { this.name = name; }

    /**
     * Knows only these two rules, so any other real rule name gives null here, unlike Bukkit.
     */
    public static GameRule<?> getByName(String name) {
        return List.of(DO_TILE_DROPS, SHOW_DEATH_MESSAGES).stream().filter(r -> r.name.equals(name)).findFirst().orElse(null);
    }

    @Override public String toString() { return name; }
}
