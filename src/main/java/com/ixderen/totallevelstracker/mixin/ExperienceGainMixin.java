/*
 * Runs at the head of class_1657.method_7255, so the amount is seen before the method body runs.
 * Amounts of 0 or less are dropped, so a negative amount never lowers the total. The cast through
 * Object reaches the target instance, and only class_3222 instances are forwarded to addXp.
 */
package com.ixderen.totallevelstracker.mixin;

import com.ixderen.totallevelstracker.TotalLevelsTrackerMod;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records every positive XP gain of a server-side player in the lifetime total.
 */
@Mixin(class_1657.class) // PlayerEntity
public abstract class ExperienceGainMixin {
    @Inject(method = "method_7255", at = @At("HEAD")) // addExperience -> method_7255
    private void totallevelstracker$trackGain(int amount, CallbackInfo ci) {
        if (amount <= 0) {
            return;
        }
        class_1657 self = (class_1657) (Object) this;
        if (self instanceof class_3222 serverPlayer) {
            TotalLevelsTrackerMod.addXp(serverPlayer, amount);
        }
    }
}
