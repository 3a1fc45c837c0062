package com.external.city.weather;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Asks the weather service for the weather of a city code (the ids of assets/citycode.txt).
 * The service's base address is the system property weather.url (read at each query), by default
 * http://127.0.0.1:8090/weather/ ; the code is appended to it:
 *
 *   GET <weather.url><cityCode>, e.g. GET http://127.0.0.1:8090/weather/101010100
 *   200, Content-Type application/json; charset=utf-8:
 *   {"city":"北京","weather":"晴","temp":"25℃"}
 *
 * All three values are strings. Any other status, or no answer, means no weather (null).
 * Call it off the main thread: it waits for the answer.
 */
public class WeatherQueryManageImpl implements WeatherQueryManage {
    /**
     * Takes a city code, as weatherqueryCurDay. The service knows only today's weather, so the
     * array holds that one day (empty when there is none).
     */
    @Override
    public WeatherForm[] weatherquery(String cityname) {
        WeatherForm wf = weatherqueryCurDay(cityname);
        return wf == null ? new WeatherForm[0] : new WeatherForm[] { wf };
    }

    @Override
    public WeatherForm weatherqueryCurDay(String city) {
        try {
            Request request = new Request.Builder().url(System.getProperty("weather.url", "http://127.0.0.1:8090/weather/") + city).build();
            Response response = new OkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                return null;
            }
            return new Gson().fromJson(response.body().string(), WeatherForm.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
