/*
 * Checks what TestHost's static start-up leaves behind: the common config is bound to
 * MechanicsConfig.SPEC under its own file name, seven payloads are registered, and the magazine
 * item exists.
 */
package com.brarira.taczmagazines;

import static org.junit.jupiter.api.Assertions.*;

import com.brarira.taczmagazines.config.MechanicsConfig;
import com.brarira.taczmagazines.item.MagazineItem;

import org.junit.jupiter.api.Test;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

class StartTest {
    @Test
    void startRegistersPayloadsConfigsAndTheMagazine() {
        // Reading TestHost.CONTAINER loads that class, and its static block starts the mod before
        // these checks run.
        ModConfig mechanics = TestHost.CONTAINER.configs.get(ModConfig.Type.COMMON);
        assertSame(MechanicsConfig.SPEC, mechanics.spec());
        assertEquals("taczmagazines-mechanics.toml", mechanics.fileName());
        assertEquals(7, PayloadRegistrar.REGISTERED.size());
        // Exactly one of the seven registrations is not marked toServer.
        assertEquals(1, PayloadRegistrar.REGISTERED.values().stream().filter(r -> !r.toServer()).count());
        assertInstanceOf(MagazineItem.class, TaCZMagazines.MAGAZINE.get());
    }
}
