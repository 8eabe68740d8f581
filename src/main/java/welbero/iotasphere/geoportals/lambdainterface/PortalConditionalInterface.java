/*
 * Tests a condition given the server and a portal location.
 */
package welbero.iotasphere.geoportals.lambdainterface;

import org.bukkit.Location;
import org.bukkit.Server;

public interface PortalConditionalInterface {

    boolean operation(Server server, Location portalLocation);
}
