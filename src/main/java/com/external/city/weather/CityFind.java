/*
 * Finds a city id by scanning the bundled citycode.txt asset line by line until a line's name part
 * occurs in the given name.
 */
package com.external.city.weather;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CityFind {
    public static String findId(String name,Context context) {
        // A null or empty name returns null without opening the asset.
        if ((name != null) && !"".equals(name)) {
            try {
                BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("citycode.txt")));

                // Each line is "id=cityName"; return the id of the first city name contained in the given name
                String[] arrayOfString;
                do {
                    String line = localBufferedReader.readLine();
                    if (line == null) {
                        return null;
                    }
                    // split drops trailing empty parts, so a line such as "7=" yields one part and
                    // is skipped. A line "7=Ab" would match the name "Abc" and return "7".
                    arrayOfString = line.split("=");
                } while ((2 != arrayOfString.length) || (arrayOfString[1] == null) || ("".equals(arrayOfString[1]))
                        || !name.contains(arrayOfString[1]));

                return arrayOfString[0];
            } catch (Exception localException) {
                localException.printStackTrace();
                return null;
            }
        }

        return null;
    }
}
