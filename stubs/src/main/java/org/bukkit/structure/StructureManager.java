// Stand-in of the Paper API: org.bukkit.structure.StructureManager.
package org.bukkit.structure;

import java.util.Map;
import org.bukkit.NamespacedKey;

public interface StructureManager {
    Map<NamespacedKey, Structure> getStructures();
}
