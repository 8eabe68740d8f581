// Stand-in of the Paper API: org.bukkit.util.Consumer.
package org.bukkit.util;

@FunctionalInterface
public interface Consumer<T> {
    void accept(T t);
}
