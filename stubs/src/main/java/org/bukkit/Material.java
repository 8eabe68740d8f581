// Stand-in of the Paper API: org.bukkit.Material, the kinds of block and item the plug-in and its host use.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import standin.Data;

public enum Material {
    // P: block without a collision shape (passable), S: block with one, I: item only.
    AIR('P'), LIGHT('P'), TORCH('P'), SOUL_TORCH('P'), REDSTONE_TORCH('P'),
    STONE('S'), COBBLESTONE('S'), STONE_BRICKS('S'), POLISHED_BLACKSTONE_BRICKS('S'), END_STONE_BRICKS('S'),
    RESPAWN_ANCHOR('S'), TNT('S'), MOSS_CARPET('S'), BLACK_CANDLE('S'), REPEATER('S'), COMPARATOR('S'), SEA_PICKLE('S'),
    DIAMOND('I'), END_CRYSTAL('I'), ENDER_PEARL('I'), PRISMARINE_CRYSTALS('I'), SHULKER_SPAWN_EGG('I');

    private final char kind;

    Material(char kind) { this.kind = kind; }

    public boolean isBlock() { return kind != 'I'; }

    /** A block with a collision shape, one that Block.isPassable() reports as not passable. */
    public boolean isCollidable() { return kind == 'S'; }

    /** Its default block data; IllegalArgumentException for an item. */
    public BlockData createBlockData() { return Data.create(this); }
}
