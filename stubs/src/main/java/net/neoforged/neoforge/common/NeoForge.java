// Stand-in for NeoForge's NeoForge class: only what calrobex calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
import org.slf4j.LoggerFactory;

public final class NeoForge {
    /** The game's event bus; mod-bus events are refused here, as in NeoForge. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .setExceptionHandler((bus, event, listeners, index, throwable) -> LoggerFactory.getLogger("EventBus")
                    .error("Exception in a listener for {}: {}", event.getClass().getName(), throwable.toString()))
            .classChecker(type -> {
                if (IModBusEvent.class.isAssignableFrom(type))
                    throw new IllegalArgumentException(type + " is a mod bus event and cannot go on NeoForge.EVENT_BUS");
            })
            .build();

    private NeoForge() {
    }
}
