/*
 * Plain data holder with three public string fields and no behavior.
 */
package com.obvifen.paoxiang.models.models;

public class FocusPicModel {

	public String id;
	public String title;
	public String image_url;
}
