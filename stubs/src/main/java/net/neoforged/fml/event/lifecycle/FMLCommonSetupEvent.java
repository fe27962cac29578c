// Stand-in for FML's FMLCommonSetupEvent: only what calrobex calls.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
