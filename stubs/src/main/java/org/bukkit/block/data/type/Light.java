// Stand-in of the Paper API: org.bukkit.block.data.type.Light (the light block).
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface Light extends BlockData {
    void setLevel(int level);
}
