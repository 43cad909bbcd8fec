/*
 * Holds one player's available cosmetic ids and selected id. The API fills these from server JSON
 * through update, or sets the selection directly through select.
 */
package com.talvolio.resourcefulcosmetics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

import org.jetbrains.annotations.ApiStatus;

public class UserCache {

	private final List<String> available;
	/**
	 * Stays false until update runs. Calling select alone leaves it false, so a cache seeded only
	 * with a selection still counts as unpopulated.
	 */
	private boolean isPopulated = false;
	private String selected;

	public UserCache(List<String> available, String selected) {
		this.available = available;
		this.selected = selected;
	}

	public boolean isPopulated() {
		return isPopulated;
	}

	public List<String> available() {
		return available;
	}

	public String selected() {
		return selected;
	}

	@ApiStatus.Internal
	public void select(String id) {
		this.selected = id;
	}

	@ApiStatus.Internal
	public void update(JsonObject object) {
		this.available.clear();
		JsonArray cosmetics = object.getAsJsonArray("cosmetics");
		JsonElement selected = object.get("selected");

		for (JsonElement element : cosmetics) {
			this.available.add(element.getAsString());
		}

		// A missing "selected" field gives Java null, and a JSON null gives JsonNull. Neither is a
		// primitive, so both clear the selection.
		if (selected instanceof JsonPrimitive) {
			this.selected = selected.getAsString();
		} else {
			this.selected = null;
		}
		this.isPopulated = true;
	}
}
