// Stand-in of the Paper API: org.bukkit.block.data.Rotatable (a state with "rotation").
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface Rotatable extends BlockData {
    BlockFace getRotation();
    void setRotation(BlockFace rotation);
}
