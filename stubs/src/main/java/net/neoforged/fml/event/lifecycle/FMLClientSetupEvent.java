// Stand-in for FML's FMLClientSetupEvent: only what calrobex calls.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
