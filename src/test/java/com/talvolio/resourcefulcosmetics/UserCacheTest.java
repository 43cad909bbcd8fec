/*
 * Checks that update on a body lacking the expected fields throws and leaves a freshly built cache
 * not populated.
 */
package com.talvolio.resourcefulcosmetics;

import com.google.gson.JsonObject;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.*;

/**
 * {@link UserCache#update} on its own.
 */
class UserCacheTest {

	@Test
	void malformedBodyLeavesCacheUnpopulated() {
		UserCache cache = new UserCache(new ArrayList<>(), null);
		assertThrows(RuntimeException.class, () -> cache.update(new JsonObject()));
		assertFalse(cache.isPopulated());
	}
}
