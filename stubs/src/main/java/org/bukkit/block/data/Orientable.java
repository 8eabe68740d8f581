// Stand-in of the Paper API: org.bukkit.block.data.Orientable (a state with "axis").
package org.bukkit.block.data;

import org.bukkit.Axis;

public interface Orientable extends BlockData {
    Axis getAxis();
    void setAxis(Axis axis);
}
