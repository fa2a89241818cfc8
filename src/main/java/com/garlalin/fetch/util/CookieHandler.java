/*
 * Builds the cookie value for ad and tracker requests. A first request gets a fixed starting
 * cookie. After each response, the request's cookies and the response's Set-Cookie values are
 * merged by name, so the next request carries both.
 */
package com.garlalin.fetch.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * The cookie string sent with ad and tracker requests ("name=value; name=value").
 */
public class CookieHandler {

    /**
     * The cookie of a first request, before the server has set any.
     */
    public static String initializeCookie() {
        return "ZCBC=1";
    }

    /**
     * The request's cookies with the response's Set-Cookie values merged in: a cookie the
     * response sets replaces the request's cookie of the same name; the attributes after the
     * first ';' (path, expiry) are not sent back.
     */
    public static String mergeReqRespCookies(Header[] setCookie, String cookie) {
        // LinkedHashMap keeps first-seen order, and a replaced cookie keeps its old place: 'a=1;
        // b=2' with Set-Cookie 'a=3; Path=/' gives 'a=3; b=2'.
        Map<String, String> cookies = new LinkedHashMap<String, String>();
        // A null cookie or null header array adds nothing; both null gives an empty string.
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                put(cookies, pair);
            }
        }
        if (setCookie != null) {
            for (Header header : setCookie) {
                // Only the part before the first ';' is the name=value pair; a header with no ';'
                // is used whole.
                put(cookies, header.getValue().split(";")[0]);
            }
        }
        StringBuilder merged = new StringBuilder();
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            if (merged.length() > 0) {
                merged.append("; ");
            }
            merged.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return merged.toString();
    }

    private static void put(Map<String, String> cookies, String pair) {
        // Splits at the first '=', so a value may itself hold '='; a piece with no '=' or an empty
        // name (eq 0) is dropped.
        int eq = pair.indexOf('=');
        if (eq > 0) {
            cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
    }
}
