/*
 * Tests each public call of ResourcefulCosmetics against a CosmeticsServer started fresh for every
 * test, so selections and redeemed codes changed by one test never reach another. The create
 * helper builds a client whose deserializer keeps only each cosmetic's name, and loggedIn adds a
 * login as ALEX on top of it. Tests check both the returned values and which typed exception each
 * server refusal becomes.
 */
package com.talvolio.resourcefulcosmetics;

import com.sun.net.httpserver.HttpServer;
import com.talvolio.resourcefulcosmetics.errors.BadRequestException;
import com.talvolio.resourcefulcosmetics.errors.ForbiddenException;
import com.talvolio.resourcefulcosmetics.errors.InternalServerException;
import com.talvolio.resourcefulcosmetics.errors.NotFoundException;
import com.talvolio.resourcefulcosmetics.errors.UnauthorizedException;
import cosmetics.CosmeticsServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Each job of {@link ResourcefulCosmetics}, against the stand-in server from stubs/ and its seed.
 */
class ResourcefulCosmeticsTest {

	private static final UUID ALEX = UUID.fromString("6a1f0c5e-2b7d-4c1e-9f3a-1d2e3f4a5b6c");

	private HttpServer server;
	private String endpoint;

	@BeforeEach
	void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and the endpoint is then built from the port
		// actually bound.
		server = CosmeticsServer.start(Path.of("stubs/seed.json"), 0);
		endpoint = "http://127.0.0.1:%d/".formatted(server.getAddress().getPort());
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	private ResourcefulCosmetics<String> create() {
		// Passing Assertions::fail as the error handler makes any startup error fail the test at
		// once.
		return ResourcefulCosmetics.create(endpoint, (id, json) -> json.get("name").getAsString(), Assertions::fail);
	}

	private ResourcefulCosmetics<String> loggedIn() throws Exception {
		ResourcefulCosmetics<String> api = create();
		api.login(ALEX, "Alex", "server");
		return api;
	}

	@Test
	void createLoadsRegistryAndSelections() {
		ResourcefulCosmetics<String> api = create();
		assertEquals("Crown", api.getCosmetic("crown"));
		assertEquals("Red Cape", api.getSelectedCosmetic(ALEX));

		// This deserializer throws for "crown", and the test expects only that entry to be skipped
		// while "halo" still loads.
		ResourcefulCosmetics<String> skipping = ResourcefulCosmetics.create(endpoint, (id, json) -> {
			if (id.equals("crown")) throw new IllegalArgumentException(id);
			return json.get("name").getAsString();
		}, Assertions::fail);
		assertNull(skipping.getCosmetic("crown"));
		assertEquals("Halo", skipping.getCosmetic("halo"));

		List<Exception> errors = new ArrayList<>();
		// Under the "missing/" prefix the server finds no route and answers 404; create still
		// returns a client and reports an InternalServerException carrying that 404.
		assertNotNull(ResourcefulCosmetics.create(endpoint + "missing/", (id, json) -> id, errors::add));
		assertEquals(404, assertInstanceOf(InternalServerException.class, errors.get(0)).statusCode());
	}

	@Test
	void loginOpensSessionOnlyForKnownPlayer() throws Exception {
		assertTrue(loggedIn().hasSession(ALEX));

		ResourcefulCosmetics<String> api = create();
		// "Nobody" is not a seeded username, so the server answers 401 and no session is kept.
		assertThrows(UnauthorizedException.class, () -> api.login(ALEX, "Nobody", "server"));
		assertFalse(api.hasSession(ALEX));
	}

	@Test
	void getCosmeticsReadsAndCaches() throws Exception {
		ResourcefulCosmetics<String> api = loggedIn();
		UserCache cosmetics = api.getCosmetics(ALEX, true);
		assertEquals(List.of("red_cape", "blue_cape"), cosmetics.available());
		assertEquals("red_cape", cosmetics.selected());

		// A second client changes the selection on the server; the first then still reads red_cape
		// with true (cached) but blue_cape with false (fetched again).
		loggedIn().setCosmetic(ALEX, "blue_cape");
		assertEquals("red_cape", api.getCosmetics(ALEX, true).selected());
		assertEquals("blue_cape", api.getCosmetics(ALEX, false).selected());
	}

	@Test
	void setCosmeticSelectsOnlyWhatServerAccepts() throws Exception {
		ResourcefulCosmetics<String> api = loggedIn();
		api.setCosmetic(ALEX, "blue_cape");
		assertEquals("Blue Cape", create().getSelectedCosmetic(ALEX));

		// The crown is in the registry but not owned, giving 403, while an id absent from the
		// registry gives 400.
		assertThrows(ForbiddenException.class, () -> api.setCosmetic(ALEX, "crown"));
		assertEquals("Blue Cape", api.getSelectedCosmetic(ALEX));
		assertThrows(BadRequestException.class, () -> api.setCosmetic(ALEX, "unknown"));
	}

	@Test
	void claimCosmeticRedeemsCodeOnce() throws Exception {
		ResourcefulCosmetics<String> api = loggedIn();
		UserCache cosmetics = api.getCosmetics(ALEX, true);
		// The claim is expected to add the crown to the same UserCache object fetched beforehand.
		api.claimCosmetic(ALEX, "CROWN-2026");
		assertTrue(cosmetics.available().contains("crown"));

		assertThrows(NotFoundException.class, () -> api.claimCosmetic(ALEX, "NO-SUCH-CODE"));
		// Redeeming the same code again fails with 403 because the crown is now owned.
		assertThrows(ForbiddenException.class, () -> api.claimCosmetic(ALEX, "CROWN-2026"));
	}
}
