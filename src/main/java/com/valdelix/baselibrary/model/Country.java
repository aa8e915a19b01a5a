/*
 * Immutable holder of a country code, built by CountryUtils from the geocoder's result.
 */
package com.valdelix.baselibrary.model;

public class Country {
    private final String id;

    public Country(String id) {
        this.id = id;
    }

    /**
     * The ISO 3166 two-letter code.
     */
    public String getId() {
        return id;
    }
}
