// Stand-in of the Paper API: io.papermc.paper.datapack.Datapack.
package io.papermc.paper.datapack;

public interface Datapack {
    String getName();
    void setEnabled(boolean enabled);
}
