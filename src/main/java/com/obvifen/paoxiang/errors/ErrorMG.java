/*
 * Exception that carries an optional error code and a message. The code-based factory looks the
 * message up in an error.properties asset, which is loaded once into a static Properties on first
 * use; unknown codes fall back to the other_error string resource. The factories return the
 * exception, so the caller must throw it.
 */
package com.obvifen.paoxiang.errors;

import android.content.Context;

import com.obvifen.paoxiang.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class ErrorMG extends Exception {
		private static Properties property = null;
		public static String other_error;
		public String error_no = null;

		public ErrorMG() {
		}

		public ErrorMG(String detailMessage) {
			super(detailMessage);
		}

		public ErrorMG(String err_no, String detailMessage) {
			super(detailMessage);
			error_no = err_no;
		}

		/**
		 * The Properties object is assigned before reading, so a missing or unreadable asset
		 * leaves it empty and later calls never retry; every code then maps to other_error.
		 */
		private static Properties getProperties(Context context) {
			if (property == null) {
				property = new Properties();
				try (java.io.InputStream in = context.getAssets().open("error.properties")) {
					property.load(in);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				other_error = context.getString(R.string.other_error);
			}
			return property;
		}
	
		/**
		 * An unknown code still keeps error_no and gets other_error as its message.
		 */
		public static ErrorMG throwError(Context context, String error_no) {
			return new ErrorMG(error_no, getProperties(context).getProperty(
					error_no, other_error));
		}

		public static ErrorMG throwError(String error) {
			return new ErrorMG(error);
		}

	}
