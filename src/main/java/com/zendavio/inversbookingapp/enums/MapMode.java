package com.zendavio.inversbookingapp.enums;

/**
 *
 * The MapMode enumeration contains all the possible map modes, Normal, Satellite,
 * Hybrid or Terrain.
 */
public enum MapMode {
    Normal, Satellite, Hybrid, Terrain
}
