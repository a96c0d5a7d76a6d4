/*
 * Enumerates two map kinds, GoogleMap and AMap, with ordinals 0 and 1.
 */
package com.obvifen.paoxiang.models.models;

public enum MapType {
	GoogleMap,
    AMap;
}
