/*
 * Robolectric shadow of Geocoder: AppTestCase.fix sets sCity, each reverse lookup reads it, and
 * reset clears it.
 */
package com.pelrolio.robot;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The device's geocoder (robolectric.properties): it places every fix in the city given to AppTestCase.fix. */
@Implements(Geocoder.class)
public class HostGeocoder {
    /**
     * Volatile, so a city written by fix is seen by whichever thread does the lookup.
     */
    static volatile String sCity;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> list = new ArrayList<>();
        // maxResults is ignored: the result holds one address when a city is set, else an empty
        // list.
        if (sCity != null) {
            list.add(new Address(Locale.getDefault()));
            list.get(0).setLocality(sCity);
        }
        return list;
    }

    @Resetter
    public static void reset() {
        sCity = null;
    }
}
