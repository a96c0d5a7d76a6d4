/*
 * Holds status, error, result and raw JSON text; status defaults to -100.
 */
package com.obvifen.paoxiang.models.models;

import org.json.JSONObject;

public class JSONObjectModel {
	public int status = -100;
	public JSONObject error = null;
	public Object result=null;
	public String json=null;
}
