// Stand-in for Mojang authlib's GameProfile: only what calrobex calls.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
    public UUID getId() { return id; }

    public String getName() { return name; }
}
