// Stand-in of the Paper API: org.bukkit.block.data.Directional (a state with "facing").
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface Directional extends BlockData {
    BlockFace getFacing();
    void setFacing(BlockFace facing);
}
