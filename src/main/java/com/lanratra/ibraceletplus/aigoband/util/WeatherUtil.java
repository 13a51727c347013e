/*
 * Fetches a multi-day forecast for a latitude and longitude and hands it to a listener as a list
 * of Weather objects. getWeatherSpecial builds the GET address from the stored key and the
 * position and adds a JSON request to a Volley queue, then returns at once. The response or error
 * comes back later through OnWeatherListener. The key is read when the address is built, so
 * setAPI_KEY must be called before getWeatherSpecial. The listener is read only when the answer
 * arrives, so it can be set after the call.
 */
package com.lanratra.ibraceletplus.aigoband.util;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meltelio.sdk.ble.keepfit.aidl.Weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 天氣: asks the data centre (the server that hands out the weather key on gps_upload) for the
 * forecast at a position.
 *
 * GET http://api.sample-sync.example:8081/weather?key=KEY&lat=LAT&lon=LON answers
 * {"error_code":200,"list":[{"timestamp","daytimeWeather","eveningWeather","lowestT","highestT",
 * "airQuality","pm25","uv","aqi","curT"}, ...]}, all ints, one entry a day from today.
 */
public class WeatherUtil {

    private static final String WEATHER_URL = "http://api.sample-sync.example:8081/weather";

    /**
     * Built from the application context, so the queue does not keep the caller's activity alive.
     */
    private RequestQueue queue;
    /**
     * Sent as the key parameter of every request made after it is set; requests already queued
     * keep the key they were built with.
     */
    private String API_KEY = "";
    private OnWeatherListener onWeatherListener;

    public WeatherUtil(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public void setAPI_KEY(String API_KEY) {
        this.API_KEY = API_KEY;
    }

    public void setOnWeatherListener(OnWeatherListener onWeatherListener) {
        this.onWeatherListener = onWeatherListener;
    }

    /**
     * Fetches the forecast at the position; the listener gets the days or the error.
     */
    public void getWeatherSpecial(double latitude, double longitude) {
        // appendQueryParameter percent-encodes each value; latitude 22.5 and longitude 114.1 give
        // the query key=K&lat=22.5&lon=114.1.
        String url = Uri.parse(WEATHER_URL).buildUpon()
                .appendQueryParameter("key", API_KEY)
                .appendQueryParameter("lat", String.valueOf(latitude))
                .appendQueryParameter("lon", String.valueOf(longitude))
                .build().toString();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Checked when the answer arrives, not when the request is sent; with no listener
                // the forecast is dropped.
                if (onWeatherListener == null) {
                    return;
                }
                try {
                    // error_code in the body is separate from the HTTP status: an HTTP 200 answer
                    // with error_code 500 reaches getWeatherError as "weather error_code 500".
                    if (response.getInt("error_code") != 200) {
                        onWeatherListener.getWeatherError(new VolleyError("weather error_code " + response.getInt("error_code")));
                        return;
                    }
                    ArrayList<Weather> weatherList = new ArrayList<>();
                    JSONArray list = response.getJSONArray("list");
                    // Days keep the server's order; an empty list gives getCurrentWeather an empty
                    // ArrayList.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject day = list.getJSONObject(i);
                        // Arguments follow the order the Weather constructor takes. A missing key
                        // makes getInt throw, so one bad day discards the whole list.
                        weatherList.add(new Weather(day.getInt("timestamp"), day.getInt("daytimeWeather"),
                                day.getInt("eveningWeather"), day.getInt("lowestT"), day.getInt("highestT"),
                                day.getInt("airQuality"), day.getInt("pm25"), day.getInt("uv"), day.getInt("aqi"),
                                day.getInt("curT")));
                    }
                    onWeatherListener.getCurrentWeather(weatherList);
                } catch (JSONException e) {
                    // The parse failure is wrapped so the listener sees every failure as a
                    // VolleyError.
                    onWeatherListener.getWeatherError(new VolleyError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, timeouts and non-2xx HTTP statuses arrive here, not in
                // onResponse.
                if (onWeatherListener != null) {
                    onWeatherListener.getWeatherError(error);
                }
            }
        });
        queue.add(request);
    }

    public interface OnWeatherListener {
        void getCurrentWeather(ArrayList<Weather> weatherList);

        void getWeatherError(VolleyError error);
    }
}
