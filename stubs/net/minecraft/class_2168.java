// Stand-in for the game's command source.
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public record class_2168(class_3222 method_44023, MinecraftServer method_9211) {
    /**
     * Prints the feedback and ignores broadcast, which in the game also sends the feedback to
     * operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcast) { System.out.println(feedback.get().string()); }
    public void method_9213(class_2561 error) { System.out.println(error.string()); }
}
