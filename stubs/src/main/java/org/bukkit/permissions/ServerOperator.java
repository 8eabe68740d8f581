// Stand-in of the Paper API: org.bukkit.permissions.ServerOperator.
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();
}
