package com.evmero.protocol.listener.data;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** A blood-glucose listener whose callbacks all default to doing nothing. */
public abstract class AbsBloodGlucoseChangeListener implements IBloodGlucoseChangeListener {
}
