package com.talvolio.resourcefulcosmetics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.jetbrains.annotations.ApiStatus;

/**
 * Helpers for reading the cosmetics server's answers: JSON bodies and player UUIDs.
 */
@ApiStatus.Internal
public class Utils {

	/**
	 * Reads the body as a JSON object; a body that is empty or not a JSON object gives a null
	 * body, so that the caller can still act on the status code.
	 */
	public static HttpResponse.BodyHandler<JsonObject> jsonBodyHandler() {
		// The response's charset is not consulted; the body is always decoded as UTF-8.
		return info -> HttpResponse.BodySubscribers.mapping(HttpResponse.BodySubscribers.ofString(StandardCharsets.UTF_8), body -> {
			try {
				JsonElement element = JsonParser.parseString(body);
				// Arrays, primitives and JSON null are treated like unparsable text, so callers
				// need check only for null.
				return element.isJsonObject() ? element.getAsJsonObject() : null;
			} catch (JsonParseException e) {
				return null;
			}
		});
	}

	/**
	 * Returns the UUID that the value names, or null when it does not parse.
	 */
	public static UUID parseUUID(String value) {
		try {
			return UUID.fromString(value);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
