package com.torrazo.systemconsole.core.services;

/**
 * Stand-in for the System Console API's marker of a node that carries debug functions (a
 * processor's debug module).
 */
public interface IDebugMarker {
}
