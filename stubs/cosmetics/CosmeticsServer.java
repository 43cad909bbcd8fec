package cosmetics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A stand-in for the cosmetics server, which can't be had here: it answers the requests that the
 * library sends, from state kept in memory and seeded from a JSON file (see stubs/seed.json).
 * The sign-in check only asks that the username be a seeded player's and the server id not blank;
 * no session service is asked.
 * <pre>
 *     java cosmetics.CosmeticsServer stubs/seed.json 8765
 * </pre>
 */
public class CosmeticsServer {

	private final JsonObject cosmetics;
	private final JsonObject players;
	private final JsonObject codes;
	private final Map<String, JsonObject> tokens = new HashMap<>();

	private CosmeticsServer(JsonObject seed) {
		this.cosmetics = seed.getAsJsonObject("cosmetics");
		this.players = seed.getAsJsonObject("players");
		this.codes = seed.getAsJsonObject("codes");
	}

	/**
	 * Starts the server on 127.0.0.1 and the given port (0: any free port).
	 */
	public static HttpServer start(Path seed, int port) throws IOException {
		CosmeticsServer state = new CosmeticsServer(JsonParser.parseString(Files.readString(seed)).getAsJsonObject());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", state::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Path.of(args[0]), Integer.parseInt(args[1]));
		System.out.printf("Cosmetics stand-in listening on http://127.0.0.1:%d/%n", server.getAddress().getPort());
	}

	// Requests are handled one at a time, on the server's single dispatcher thread.
	private void handle(HttpExchange exchange) throws IOException {
		// "/cosmetics/set/<uuid>" splits into "", "cosmetics", "set" and "<uuid>".
		String[] path = exchange.getRequestURI().getPath().split("/", 4);
		String route = exchange.getRequestMethod() + " " + String.join("/", Arrays.copyOfRange(path, 1, Math.min(path.length, 3)));
		String argument = path.length > 3 ? path[3] : "";
		String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		JsonObject player = tokens.get(auth.replaceFirst("^Bearer ", ""));
		int status = 200;
		String body = "";

		switch (route) {
			case "GET cosmetics" -> body = listing().toString();
			case "GET authenticate" -> {
				String username = String.valueOf(exchange.getRequestHeaders().getFirst("x-minecraft-username"));
				String serverId = exchange.getRequestHeaders().getFirst("x-minecraft-server");
				if (players.has(username) && serverId != null && !serverId.isBlank()) {
					body = UUID.randomUUID().toString();
					tokens.put(body, players.getAsJsonObject(username));
				} else {
					status = 401;
				}
			}
			case "GET cosmetics/get", "POST cosmetics/set", "GET cosmetics/redeem" -> {
				if (player == null) {
					status = 401;
				} else if (route.equals("GET cosmetics/get")) {
					JsonObject answer = new JsonObject();
					answer.add("cosmetics", player.getAsJsonArray("owned"));
					answer.add("selected", player.get("selected"));
					body = answer.toString();
				} else if (route.equals("POST cosmetics/set")) {
					status = select(player, argument, new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
				} else {
					status = redeem(player, argument);
				}
			}
			default -> status = 404;
		}

		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/**
	 * The registry, and each player that has a selection with the selected id.
	 */
	private JsonObject listing() {
		JsonObject users = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : players.entrySet()) {
			JsonObject player = entry.getValue().getAsJsonObject();
			JsonElement selected = player.get("selected");
			if (selected != null && !selected.isJsonNull()) {
				users.add(player.get("uuid").getAsString(), selected);
			}
		}
		JsonObject listing = new JsonObject();
		listing.add("cosmetics", cosmetics);
		listing.add("users", users);
		return listing;
	}

	private int select(JsonObject player, String uuid, InputStreamReader request) {
		JsonElement cosmetic = JsonParser.parseReader(request).getAsJsonObject().get("cosmetic");
		if (cosmetic == null || !cosmetic.isJsonPrimitive() || !cosmetics.has(cosmetic.getAsString())) return 400;
		if (!player.get("uuid").getAsString().equals(uuid) || !player.getAsJsonArray("owned").contains(cosmetic)) return 403;
		player.add("selected", cosmetic);
		return 200;
	}

	private int redeem(JsonObject player, String code) {
		JsonElement cosmetic = codes.get(code);
		if (cosmetic == null) return 404;
		JsonArray owned = player.getAsJsonArray("owned");
		if (owned.contains(cosmetic)) return 403;
		owned.add(cosmetic);
		return 200;
	}
}
