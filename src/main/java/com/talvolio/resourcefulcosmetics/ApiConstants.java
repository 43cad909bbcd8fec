/*
 * Holds the header names and the JSON content type that the HTTP layer uses when it builds
 * requests to the cosmetics service.
 */
package com.talvolio.resourcefulcosmetics;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public class ApiConstants {
    public static final String USERNAME_HEADER = "x-minecraft-username";
    public static final String SERVER_HEADER = "x-minecraft-server";
    public static final String AUTH_HEADER = "Authorization";
    public static final String CONTENT_TYPE_HEADER = "Content-Type";

    /**
     * This is sent together with CONTENT_TYPE_HEADER on JSON POST bodies.
     */
    public static final String JSON_CONTENT_TYPE = "application/json";
}
