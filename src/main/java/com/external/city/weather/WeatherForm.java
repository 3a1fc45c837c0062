package com.external.city.weather;

/**
 * The weather of one city, as the weather service answers it (see WeatherQueryManageImpl).
 */
public class WeatherForm {
    private String city;
    private String weather;
    private String temp;

    public String getWeather() {
        return weather;
    }

    @Override
    public String toString() {
        return city + " " + weather + " " + temp;
    }
}
