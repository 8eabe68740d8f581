// Stand-in of the Paper API: org.bukkit.generator.BiomeProvider.
package org.bukkit.generator;

import java.util.List;
import org.bukkit.block.Biome;

public abstract class BiomeProvider {
    public abstract List<Biome> getBiomes(WorldInfo worldInfo);
}
