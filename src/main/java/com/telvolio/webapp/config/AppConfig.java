/*
 * Lazily built, process-wide settings read once from the app_config.json asset. getInstance parses
 * the whole file and, by reflection, copies the JSON key of the same name into each public field.
 * Every public field therefore needs a matching key.
 */
package com.telvolio.webapp.config;

import android.content.Context;
import android.graphics.Color;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Scanner;

public class AppConfig {
    private static AppConfig sAppConfig;

    public String homeUrl;
    public boolean isNav;
    public String navBarAlpha;
    public int stateColor;
    public int mNavColor;
    public String titleTextSize;
    public String navBackIcon;
    public boolean isQRCode;

    public static synchronized AppConfig getInstance(Context context) {
        if (sAppConfig == null) {
            try (Scanner scanner = new Scanner(context.getAssets().open("app_config.json"), "UTF-8")) {
                // The \\A delimiter makes next() return the whole stream as one token; an empty
                // file throws here and ends in the catch below.
                JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
                AppConfig config = new AppConfig();
                for (Field field : AppConfig.class.getFields()) {
                    Object value = json.get(field.getName());
                    // int fields hold colours: their JSON value must be a colour string that
                    // Color.parseColor turns into an ARGB int. Other fields take the JSON value as
                    // is, so its type must match the field, for example a JSON boolean for isNav.
                    field.set(config, field.getType() == int.class ? Color.parseColor((String) value) : value);
                }
                sAppConfig = config;
            } catch (Exception e) {
                // A missing asset, a missing key, a bad colour or a wrong type all end here with
                // sAppConfig still null, so the next call parses the file again.
                throw new IllegalStateException(e);
            }
        }
        return sAppConfig;
    }
}
