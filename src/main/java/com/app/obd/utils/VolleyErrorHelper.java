package com.app.obd.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.app.obd.generations.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class VolleyErrorHelper {

	/**
	 * Determines the type of error and returns the message to be shown to the
	 * user. The message is fetched from string resources.
	 * 
	 * @param error
	 * @param context
	 * @return
	 */
	public static String getMessage(Object error, Context context) {
		// TimeoutError is tested first. AuthFailureError counts as a server problem. Anything
		// else, including objects that are not Volley errors, gets generic_error.
		return error instanceof TimeoutError ? context.getResources()
				.getString(R.string.generic_server_down) : isServerProblem(
				error) ? handleServerError(error, context)
				: isNetworkProblem(error) ? context.getResources().getString(
						R.string.no_internet) : context.getResources()
						.getString(R.string.generic_error);
	}

	/**
	 * Determines whether the error is related to network
	 * 
	 * @param error
	 * @return
	 */
	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError)
				|| (error instanceof NoConnectionError);
	}

	/**
	 * Determines whether the error is related to server
	 * 
	 * @param error
	 * @return
	 */
	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError)
				|| (error instanceof AuthFailureError);
	}

	/**
	 * Handles the server error, tries to determine whether to show a stock
	 * message or to show a message retrieved from the server.
	 * 
	 * @param err
	 * @param context
	 * @return
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private static String handleServerError(Object err, Context context) {
		// This is reached only after isServerProblem, so err is a ServerError or AuthFailureError.
		VolleyError error = (VolleyError) err;

		NetworkResponse response = error.networkResponse;

		String message = "";

		if (response != null) {
			switch (response.statusCode) {
			case 404:
			case 422:
			case 401:
				try {
					Map<String, String> result = new Gson().fromJson(
							new String(response.data),
							new TypeToken<Map<String, String>>() {
							}.getType());

					if (result != null && result.containsKey("error")) {
						message = result.get("error");
						// This break leaves the switch, which skips the fallback message below.
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If parsing fails or there is no "error" key, the exception's own message is
				// used, or generic_error when that message is null or empty.
				message = error.getMessage();
				if (message == null || message.isEmpty()) {
					message = context.getResources().getString(R.string.generic_error);
				}
				break;
			default:
				// Any other status, such as 500, shows generic_server_down.
				message = context.getResources().getString(
						R.string.generic_server_down);
				break;
			}
		} else {
			// With no response at all, the generic error text is shown.
			message = context.getResources().getString(R.string.generic_error);
		}
		return message;
	}
}
