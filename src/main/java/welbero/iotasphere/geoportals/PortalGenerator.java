/*
 * Holds what is needed to build one kind of portal: a structure, the shared manager, a name and an
 * index. spawnPortal creates a PortalStructure that refers back to this generator, calls spawn on
 * it, and returns the portal afterwards.
 */
package welbero.iotasphere.geoportals;

import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

public class PortalGenerator {

    protected final Structure structure;
    protected final int index;
    protected final Portals manager;
    protected final String name;

    public PortalGenerator(@NotNull Portals manager, @NotNull String name, @NotNull Structure struct,
            int index) {
        this.structure = struct;
        this.index = index;
        this.manager = manager;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public Structure getStructure() {
        return structure;
    }

    public Portals getManager() {
        return manager;
    }

    public String getName() {
        return name;
    }

    /**
     * The returned portal has already had spawn called on it, and it uses the caller's id as
     * given.
     */
    public PortalStructure spawnPortal(@NotNull Location location, long id) {
        PortalStructure portal = new PortalStructure(manager, this, location, id);
        portal.spawn();
        return portal;
    }
}
