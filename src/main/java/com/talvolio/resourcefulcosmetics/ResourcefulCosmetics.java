package com.talvolio.resourcefulcosmetics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talvolio.resourcefulcosmetics.errors.BadRequestException;
import com.talvolio.resourcefulcosmetics.errors.ForbiddenException;
import com.talvolio.resourcefulcosmetics.errors.InternalServerException;
import com.talvolio.resourcefulcosmetics.errors.NotFoundException;
import com.talvolio.resourcefulcosmetics.errors.UnauthorizedException;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import static com.talvolio.resourcefulcosmetics.ApiConstants.SERVER_HEADER;
import static com.talvolio.resourcefulcosmetics.ApiConstants.USERNAME_HEADER;

/**
 * The main class for the Resourceful Cosmetics API.<br>
 * <strong>Do not instantiate this directly, use {@link #create(String, BiFunction, Consumer)} instead.</strong>
 */
public class ResourcefulCosmetics<T> {

    private final CosmeticsHttp http;
    /**
     * Sessions hold the full "Bearer ..." header value per player, filled only by a successful
     * login.
     */
    private final Map<UUID, String> sessions = new ConcurrentHashMap<>();
    /**
     * Entries are created lazily and never removed, so this grows with every player seen.
     */
    private final Map<UUID, UserCache> cache = new ConcurrentHashMap<>();
    /**
     * Populated once by create; later calls only read it.
     */
    private final Map<String, T> cosmetics = new ConcurrentHashMap<>();

    private ResourcefulCosmetics(String endpoint) {
        this.http = new CosmeticsHttp(endpoint);
    }

    /**
     * Creates a new {@link ResourcefulCosmetics} instance with the given endpoint and cosmetic deserializer.
     * This should be used instead of the {@link ResourcefulCosmetics} constructor.
     * <br>
     * The cosmetic deserializer is called for each cosmetic returned by the endpoint while creating the instance.<br>
     * The {@code initErrorHandler} is called whenever an error occurs while initializing the cosmetics.
     * @param endpoint The endpoint to use for the cosmetics CDN.
     * @param deserializer The deserializer to use for cosmetics.
     * @param initErrorHandler The error handler to use for initialization.
     * @return a {@link ResourcefulCosmetics} instance with the given endpoint.
     */
    public static <T> ResourcefulCosmetics<T> create(String endpoint, BiFunction<String, JsonObject, T> deserializer, Consumer<Exception> initErrorHandler) {
        ResourcefulCosmetics<T> api = new ResourcefulCosmetics<>(endpoint);
        try {
            // The cosmetics listing is fetched without authentication.
            HttpResponse<JsonObject> response = api.http.get("cosmetics", Map.of(), Utils.jsonBodyHandler());

            //If the response is not 200 OK, report it through the error handler.
            if (response.statusCode() != 200) {
                // Thrown inside the try, so a non-200 status goes to initErrorHandler rather than
                // out of create.
                throw new InternalServerException(response.statusCode());
            }

            //Response is OK, populate the cosmetics registry.
            JsonObject json = response.body();

            // If either object is missing, the null leads to an exception that the handler
            // receives, leaving a partly filled instance.
            JsonObject users = json.getAsJsonObject("users");
            JsonObject cosmetics = json.getAsJsonObject("cosmetics");

            //Populate cosmetics.
            for (Map.Entry<String, JsonElement> entry : cosmetics.entrySet()) {
                try {
                    // A failing deserializer only skips that one entry, so the rest of the
                    // registry still loads.
                    api.cosmetics.put(entry.getKey(), deserializer.apply(entry.getKey(), entry.getValue().getAsJsonObject()));
                } catch (Exception ignored) {
                    //Cosmetics that fail to deserialize are skipped.
                }
            }

            //Populate users.
            for (Map.Entry<String, JsonElement> entry : users.entrySet()) {
                // A key that does not parse gives null and that user is skipped.
                UUID uuid = Utils.parseUUID(entry.getKey());
                String cosmetic = entry.getValue().getAsString();
                if (uuid != null && cosmetic != null) {
                    // Only the selected id is set here; the cache stays unpopulated, so
                    // getCosmetics with cache allowed will still fetch.
                    api.getCache(uuid).select(cosmetic);
                }
            }

        } catch (Exception e) {
            // Failures are never thrown; the instance is returned anyway, possibly empty.
            initErrorHandler.accept(e);
        }
        return api;
    }

    private UserCache getCache(UUID userId) {
        // New caches start unpopulated, with no selection and an empty mutable list that update
        // fills.
        return cache.computeIfAbsent(userId, id -> new UserCache(new ArrayList<>(), null));
    }

    /**
     * Logs the given player in, and set the session.
     * @param user The player's UUID.
     * @param username The player's username.
     * @param serverId The server id used for authentication.
     */
    public void login(UUID user, String username, String serverId) throws Exception {
        HttpResponse<String> response = this.http.get("authenticate", Map.of(
                USERNAME_HEADER, username,
                SERVER_HEADER, serverId
        ), HttpResponse.BodyHandlers.ofString());
        switch (response.statusCode()) {
            // The raw body is the token; it is stored with the Bearer prefix, ready for use as the
            // Authorization value.
            case 200: sessions.put(user, "Bearer %s".formatted(response.body())); return;
            case 401: throw new UnauthorizedException();
            default: throw new InternalServerException(response.statusCode());
        }
    }

    /**
     * Returns the list of available and selected cosmetics for the given player.
     *
     * @param user The player's UUID.
     * @param allowFromCache Whether already cached data may be returned.
     * @return The user cosmetic list.
     */
    public UserCache getCosmetics(UUID user, boolean allowFromCache) throws Exception {
        UserCache cache = getCache(user);

        // A cache filled only by create or setCosmetic is not populated and still triggers a
        // fetch.
        if (allowFromCache && cache.isPopulated()) return cache;

        // Without a prior login the session is null and the request fails before it is sent.
        HttpResponse<JsonObject> response = this.http.get("cosmetics/get", sessions.get(user), Utils.jsonBodyHandler());
        switch (response.statusCode()) {
            case 200:
                // Updates the shared cache object in place, so earlier returned references see the
                // new data.
                cache.update(response.body());
                return cache;
            case 401: throw new UnauthorizedException();
            default: throw new InternalServerException(response.statusCode());
        }
    }

    /**
     * Sets the given cosmetic as selected.
     * @param user The player's UUID.
     * @param cosmetic The cosmetic.
     */
    public void setCosmetic(UUID user, String cosmetic) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("cosmetic", cosmetic);

        HttpResponse<Void> response = this.http.post("cosmetics/set/%s".formatted(user.toString()), sessions.get(user), body);

        //Check the response code.
        switch (response.statusCode()) {
            case 200: this.getCache(user).select(cosmetic); return;
            case 400: throw new BadRequestException();
            case 401: throw new UnauthorizedException();
            case 403: throw new ForbiddenException();
            default: throw new InternalServerException(response.statusCode());
        }
    }

    /**
     * Claims the given cosmetic code.
     * @param user The player's UUID.
     * @param code The claim code.
     */
    public void claimCosmetic(UUID user, String code) throws Exception {
        HttpResponse<Void> response = this.http.get("cosmetics/redeem/%s".formatted(code), sessions.get(user));

        //Check the response code.
        switch (response.statusCode()) {
            case 200: {
                // Refetches bypassing the cache so the newly claimed cosmetic appears in the
                // available list.
                this.getCosmetics(user, false);
                return;
            }
            case 401: throw new UnauthorizedException();
            case 403: throw new ForbiddenException();
            case 404: throw new NotFoundException();
            default: throw new InternalServerException(response.statusCode());
        }
    }

    /**
     * Returns the given player's selected cosmetic.
     * <pre>
     *     Cosmetic cosmetic = api.getSelectedCosmetic(uuid);
     * </pre>
     * @param user The player's UUID.
     * @return The user's selected cosmetic.
     */
    public T getSelectedCosmetic(UUID user) {
        // Reads the map directly so that a lookup never creates an entry.
        UserCache cache = this.cache.get(user);
        if (cache == null) return null;
        String selected = cache.selected();
        if (selected == null) return null;
        // Null when the selected id has no cosmetic in the registry, e.g. one skipped during
        // deserialization.
        return cosmetics.get(selected);
    }

    public boolean hasSession(UUID user) {
        return sessions.containsKey(user);
    }

    /**
     * Returns the cosmetic with the given ID, if it exists.
     * @param id The unique identifier.
     * @return The cosmetic with the given identifier.
     */
    public T getCosmetic(String id) {
        return cosmetics.get(id);
    }
}
