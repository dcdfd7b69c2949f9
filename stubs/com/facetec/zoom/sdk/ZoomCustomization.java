package com.facetec.zoom.sdk;

/**
 * Interim placeholder so that the public settings compile on the core branch; the FaceTec
 * stand-in replaces it.
 */
public class ZoomCustomization {
}
