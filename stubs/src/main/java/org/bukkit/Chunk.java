// Stand-in of the Paper API: org.bukkit.Chunk.
package org.bukkit;

public interface Chunk {
    void setForceLoaded(boolean forced);
}
