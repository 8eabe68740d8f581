// Stand-in of the Paper API: org.bukkit.Sound, the sounds the plug-in plays.
package org.bukkit;

import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.NotNull;

/**
 * Only these nine sounds exist here; the Paper enum lists every sound in the game.
 */
public enum Sound implements net.kyori.adventure.sound.Sound.Type {
    BLOCK_BEACON_ACTIVATE("block.beacon.activate"),
    BLOCK_BEACON_AMBIENT("block.beacon.ambient"),
    BLOCK_BEACON_DEACTIVATE("block.beacon.deactivate"),
    BLOCK_BEACON_POWER_SELECT("block.beacon.power_select"),
    BLOCK_CONDUIT_ACTIVATE("block.conduit.activate"),
    BLOCK_CONDUIT_DEACTIVATE("block.conduit.deactivate"),
    BLOCK_RESPAWN_ANCHOR_CHARGE("block.respawn_anchor.charge"),
    BLOCK_RESPAWN_ANCHOR_DEPLETE("block.respawn_anchor.deplete"),
    BLOCK_RESPAWN_ANCHOR_SET_SPAWN("block.respawn_anchor.set_spawn");

    private final Key key;

    Sound(String path) { this.key = Key.key(Key.MINECRAFT_NAMESPACE, path); }

    @Override
    public @NotNull Key key() { return key; }
}
