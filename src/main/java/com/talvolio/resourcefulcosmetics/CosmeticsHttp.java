/*
 * Sends blocking GET and POST requests to paths under one base endpoint, using a single shared
 * HttpClient. Each shorter overload hands off to the header-map version. The convenience forms add
 * an Authorization header, and JSON posts also set the JSON content type. The shortest forms
 * discard the response body. Any send failure propagates to the caller as a checked exception.
 */
package com.talvolio.resourcefulcosmetics;

import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.jetbrains.annotations.ApiStatus;

import static com.talvolio.resourcefulcosmetics.ApiConstants.AUTH_HEADER;
import static com.talvolio.resourcefulcosmetics.ApiConstants.CONTENT_TYPE_HEADER;
import static com.talvolio.resourcefulcosmetics.ApiConstants.JSON_CONTENT_TYPE;

@ApiStatus.Internal
public class CosmeticsHttp {

    private final HttpClient client = HttpClient.newHttpClient();
    private final String endpoint;

    public CosmeticsHttp(String endpoint) {
        this.endpoint = endpoint;
    }

    // region Get requests

    private URI getEndpoint(String path) {
        // The path is appended as plain text, so the endpoint needs its own trailing separator:
        // base "api/" plus "cosmetics" gives "api/cosmetics", but base "api" gives "apicosmetics".
        return URI.create(endpoint + path);
    }

    public <T>HttpResponse<T> get(String path, Map<String, String> headers, HttpResponse.BodyHandler<T> handler) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder()
                .uri(getEndpoint(path));
        // Each map entry becomes one request header, added to the builder after the URI has been
        // set.
        headers.forEach(builder::header);
        return client.send(builder.build(), handler);
    }

    public <T>HttpResponse<T> get(String path, String auth, HttpResponse.BodyHandler<T> handler) throws Exception {
        // Map.of rejects null values, so a null auth token throws NullPointerException before any
        // request is sent.
        return get(path, Map.of(AUTH_HEADER, auth), handler);
    }

    public HttpResponse<Void> get(String path, String auth) throws Exception {
        return get(path, Map.of(AUTH_HEADER, auth), HttpResponse.BodyHandlers.discarding());
    }

    // endregion

    // region Post requests

    public <T>HttpResponse<T> post(String path, Map<String, String> headers, String body, HttpResponse.BodyHandler<T> handler) throws Exception {
        HttpRequest.Builder builder = HttpRequest.newBuilder()
                .uri(getEndpoint(path))
                .POST(HttpRequest.BodyPublishers.ofString(body));
        headers.forEach(builder::header);
        return client.send(builder.build(), handler);
    }

    public <T>HttpResponse<T> post(String path, String auth, JsonObject body, HttpResponse.BodyHandler<T> handler) throws Exception {
        return post(path, Map.of(AUTH_HEADER, auth, CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE), body.toString(), handler);
    }

    public HttpResponse<Void> post(String path, String auth, JsonObject body) throws Exception {
        return post(path, auth, body, HttpResponse.BodyHandlers.discarding());
    }

    // endregion
}
