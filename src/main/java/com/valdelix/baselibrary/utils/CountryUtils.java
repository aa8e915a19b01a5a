/*
 * Finds the country for a location by asking the platform geocoder for a single address in the US
 * locale, then wraps that address's country code in a Country.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.valdelix.baselibrary.model.Country;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CountryUtils {

    /**
     * The country at the location, from the platform geocoder; null when it knows none.
     */
    public static Country getCountryAt(Context context, Location location) {
        try {
            // getFromLocation blocks until the geocoder answers, and a max of 1 keeps only the
            // nearest address.
            List<Address> addresses = new Geocoder(context, Locale.US).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                return new Country(addresses.get(0).getCountryCode());
            }
        } catch (IOException e) {
            // A geocoder or network failure is logged, and the method then returns null, as it
            // does when no code is known.
            LogUtils.e(e);
        }
        return null;
    }
}
