/*
 * Contract for weather lookups by city name, returning either an array of WeatherForm results or a
 * single one for the current day.
 */
package com.external.city.weather;

public interface WeatherQueryManage {
    public WeatherForm[] weatherquery(String cityname);
    public WeatherForm   weatherqueryCurDay(String city);
    
}
