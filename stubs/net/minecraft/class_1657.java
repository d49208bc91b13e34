// Stand-in for the game's player.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class class_1657 {
    public int field_7495;
    private final GameProfile profile;

    public class_1657(GameProfile profile) { this.profile = profile; }
    public void method_7255(int amount) { field_7495 = Math.max(0, field_7495 + amount); }

    public UUID method_5667() { return profile.id(); }
    public GameProfile method_7334() { return profile; }
}
