// Stand-in of the Paper API: io.papermc.paper.datapack.DatapackManager.
package io.papermc.paper.datapack;

import java.util.Collection;

public interface DatapackManager {
    Collection<Datapack> getPacks();
    Collection<Datapack> getEnabledPacks();
}
