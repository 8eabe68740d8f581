// Stand-in of the Paper API: org.bukkit.structure.Structure.
package org.bukkit.structure;

public interface Structure {
}
