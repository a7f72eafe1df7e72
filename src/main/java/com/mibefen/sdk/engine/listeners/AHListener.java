/*
 * Marks the engine's ad listeners.
 */
package com.mibefen.sdk.engine.listeners;

public interface AHListener {
}
