/*
 * Plain data filled by LocationManager.getLocationInfo. That method never sets cityCode or adCode,
 * so they stay null there.
 */
package com.quavatro.cyvozo.location.model;

/**
 * Where the device is: coordinates, and the place names found for them when a geocoder knows
 * them (left null otherwise).
 */
public class LocationInfo {
    public double latitude;
    public double longitude;
    public String country;
    /** ISO country code. */
    public String originCountry;
    public String province;
    public String city;
    public String cityCode;
    public String adCode;
    public String district;
}
