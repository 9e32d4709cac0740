package com.jalnoria.eber.utils;

/**
 * The one place for every address the app reaches. Each value can be pointed elsewhere with a
 * system property of the same name (eber.baseUrl, eber.googleUrl, eber.socketUrl), as the start
 * command and the tests do to reach the backend stand-in on this machine.
 */
public class UrlConstants {
    public static String baseUrl = System.getProperty("eber.baseUrl", "https://ride-api.example/");
    public static String googleUrl = System.getProperty("eber.googleUrl", "https://maps.googleapis.com/maps/");
    public static String socketUrl = System.getProperty("eber.socketUrl", baseUrl);
    public static String imageBaseUrl = baseUrl;
}
