/*
 * Marker interface with no methods, usable as a common listener type.
 */
package com.gartera.ui.listener;

public interface EmptyListener {
}
