package welbero.iotasphere.geoportals.runloops;

import java.util.HashMap;
import java.util.Objects;

import welbero.iotasphere.geoportals.PortalStructure;
import welbero.iotasphere.geoportals.Portals;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

/**
 * Times out primed portals, or idles them once the primer is more than 25 blocks from the portal's
 * DHD node or in another world.
 */
public class PrimedTickLoop extends BukkitRunnable {
    private final Portals manager;
    private final HashMap<PortalStructure, Long> prime_times = new HashMap<>();

    public PrimedTickLoop(@NotNull Portals manager) {
        super();
        this.manager = manager;
    }

    public void run() {
        // A portal that left Primed some other way (dialled, quit, primer gone) starts anew next time.
        prime_times.keySet().retainAll(this.manager.getPrimedPortals());
        for (PortalStructure portal : this.manager.getPrimedPortals()) {
            if (!prime_times.containsKey(portal)) {
                prime_times.put(portal, 0L);
            }
            // Count up the time the portal has been primed
            if (prime_times.containsKey(portal)) {
                // Adds 3 per run; with a primed_timeout of 60 the portal idles on the 20th run.
                prime_times.put(portal, prime_times.get(portal) + 3);
            }
            // Asserts run only with -ea; a null primer would fail on the calls below.
            assert portal.getPrimer() != null;
            if (prime_times.get(portal) >= this.manager.config.primed_timeout) {
                portal.getPrimer().sendActionBar(Component.text("Portal timed out").color(NamedTextColor.RED));
                portal.idlebe();
                prime_times.remove(portal);
            } else if (!Objects.requireNonNull(portal.getDhdNode()).getWorld().equals(portal.getPrimer().getWorld())
                    || portal.getDhdNode().distance(portal.getPrimer().getLocation()) > 25) {
                portal.idlebe();
                prime_times.remove(portal);
                portal.getPrimer().sendActionBar(Component.text("Out of range").color(NamedTextColor.RED));
            }
        }
    }
}
