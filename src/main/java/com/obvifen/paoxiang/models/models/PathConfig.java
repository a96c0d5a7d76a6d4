/*
 * Plain holder for one map polyline: its LatLng points, colour and width. The fields are public
 * and unchecked.
 */
package com.obvifen.paoxiang.models.models;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * One line drawn on the map: its points, colour and width.
 */
public class PathConfig {
	public List<LatLng> points;
	public int lineColor;
	public float lineWidth;
}
