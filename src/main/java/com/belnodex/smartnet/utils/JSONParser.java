/*
 * Reads a text file from the app's assets into a String and parses its "Circles" JSON array into a
 * list of MobileCircle objects, one per element.
 */
package com.belnodex.smartnet.utils;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * Returns the asset's bytes decoded as UTF-8, or null when opening or reading throws
     * IOException.
     */
    public static String loadJSONFromAsset(Context activity, String fileName) {
        String json = null;
        try {
            InputStream is = activity.getAssets().open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    public static void readExcelFileFromAssets(Activity mActivity) {
    }

    /**
     * Expects {"Circles":[{"Circle":...,"Circle_ID":...}]}; list order follows the array.
     */
    public static List<MobileCircle> getCircleList(Context mContext) {
        List<MobileCircle> mList = new ArrayList<>();
        JSONObject obj;
        try {
            obj = new JSONObject(JSONParser.loadJSONFromAsset(mContext, "circle_codes.json"));
            JSONArray m_jArry = obj.getJSONArray("Circles");


            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jobj_inside = m_jArry.getJSONObject(i);
                MobileCircle bank = new MobileCircle();

                bank.setCircle(jobj_inside.getString("Circle"));
                bank.setCirlceID(jobj_inside.getString("Circle_ID"));

                mList.add(bank);
            }

        } catch (JSONException e) {
            // On a JSONException, such as a missing key, entries parsed before the bad element are
            // still returned.
            e.printStackTrace();
        }
        return mList;
    }


}
