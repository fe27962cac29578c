/*
 * Marker interface with no members; RopeDartItem implements it.
 */
package dev.calrobex.parts;

public interface ToolItem {}
