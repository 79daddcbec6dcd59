/*
 * Pairs a Stop with an integer widget id and converts whole lists of these pairs to and from one
 * JSON string with Gson, so the list can be stored as text and rebuilt later. Equality looks only
 * at the widget id, so two entries for the same widget compare equal whatever stop they hold.
 */
package com.dorlavex.transitcore.models.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlavex.transitcore.models.Stop;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * This entity represents a Widget with its stop.
 * 
 * @see com.dorlavex.transitcore.models.Stop
 * 
 */
public class WidgetStop {

	private Stop stop;
	private int widgetId;

	/**
	 * 
	 * @param stop
	 *            The stop inside a Widget
	 * @param widgetId
	 */
	public WidgetStop(Stop stop, int widgetId) {
		super();
		this.stop = stop;
		this.widgetId = widgetId;
	}

	/**
	 * 
	 * @return the stop
	 */
	public Stop getStop() {
		return stop;
	}

	/**
	 * 
	 * @return the widgetId
	 */
	public int getWidgetId() {
		return widgetId;
	}

	/**
	 * Converts the list of WidgetStop to string representation using GSON
	 * 
	 * @param widgetStops
	 * @return the List of WidgetStop list in string
	 */
	public static String toJsonString(List<WidgetStop> widgetStops) {

		Gson gson = new Gson();

		return gson.toJson(widgetStops);
	}

	/**
	 * Converts a string to List of WidgetStop
	 * 
	 * @param jsonString
	 * @return the List of WidgetStop
	 */
	public static List<WidgetStop> buildListFromJsonString(String jsonString) {

		Gson gson = new Gson();

		// The anonymous TypeToken subclass keeps the generic ArrayList<WidgetStop> type at
		// runtime, which Gson needs to build WidgetStop elements instead of generic maps.
		Type listType = new TypeToken<ArrayList<WidgetStop>>() {
		}.getType();

		List<WidgetStop> widgetStops = gson.fromJson(jsonString, listType);

		return widgetStops;

	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		WidgetStop other = (WidgetStop) obj;
		if (widgetId != other.widgetId) {
			return false;
		}

		return true;
	}

}
