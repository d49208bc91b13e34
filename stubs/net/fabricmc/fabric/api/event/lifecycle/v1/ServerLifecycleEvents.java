// Stand-in for Fabric API.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public interface ServerLifecycleEvents {
    /**
     * Fabric uses its own listener interfaces here, not Consumer.
     */
    Event<Consumer<MinecraftServer>> SERVER_STARTING = new Event<>();
    Event<Consumer<MinecraftServer>> SERVER_STOPPING = new Event<>();
}
