// Stand-in of the Paper API: org.bukkit.block.data.BlockData.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
    /** As "minecraft:name[prop=value,...]", read back by Server.createBlockData. */
    String getAsString();
    BlockData clone();
}
