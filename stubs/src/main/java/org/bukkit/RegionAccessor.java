// Stand-in of the Paper API: org.bukkit.RegionAccessor.
package org.bukkit;

public interface RegionAccessor extends Keyed {
}
