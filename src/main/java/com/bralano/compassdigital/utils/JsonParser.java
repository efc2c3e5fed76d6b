/*
 * Wraps org.json parsing and field access so callers never handle JSONException. Each failure is
 * printed, sometimes logged with the key, and replaced by a default such as an empty object, empty
 * array, empty string, -1 or 0. The list helpers turn arrays into ArrayLists of objects by calling
 * getObject per index. getArray lets a single object stand in for a one-element array, so callers
 * can treat one item and many the same way.
 */
package com.bralano.compassdigital.utils;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {


    /**
     * Null or unparsable text yields an empty object, so callers cannot tell bad input from an
     * empty JSON object.
     */
    public static JSONObject createObject(String response) {
        if (response == null) return new JSONObject();
        JSONObject json = new JSONObject();
        try {
            json = new JSONObject(response);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Copies by serializing and reparsing, so nested objects and arrays in the result are separate
     * from the input.
     */
    public static JSONObject cloneJsonObject(JSONObject jObj) {
        JSONObject result = new JSONObject();
        try {
            result = new JSONObject(jObj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unparsable text yields an empty array.
     */
    public static JSONArray createJsonArray(String response) {
        JSONArray json = new JSONArray();
        try {
            json = new JSONArray(response);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Elements that are not objects become empty objects, keeping list indices aligned with the
     * array. If the string is not a JSON array, the whole result is an empty list.
     */
    public static ArrayList<JSONObject> getJsonObjectsList(String stringJSONArray) {
        ArrayList<JSONObject> hList;
        try {
            JSONArray jsArr = new JSONArray(stringJSONArray);
            hList = new ArrayList<>(jsArr.length());
            for (int i = 0; i < jsArr.length(); i++) {
                hList.add(getObject(jsArr, i));
            }
        } catch (JSONException e) {
            Log.e("Info", "error = " + e.getLocalizedMessage());
            e.printStackTrace();
            hList = new ArrayList<>();
        }
        return hList;
    }

    public static ArrayList<JSONObject> getJsonObjectsList(JSONArray jsArr) {
        ArrayList<JSONObject> hList;
        hList = new ArrayList<>(jsArr.length());
        for (int i = 0; i < jsArr.length(); i++) {
            hList.add(getObject(jsArr, i));
        }
        return hList;
    }

    /**
     * Through getArray, a single object under key gives a one-element list and a missing key gives
     * an empty list.
     */
    public static ArrayList<JSONObject> getJsonObjectsList(JSONObject object, String key) {
        ArrayList<JSONObject> hList;
        JSONArray jsArr = getArray(object, key);
        hList = new ArrayList<>(jsArr.length());
        for (int i = 0; i < jsArr.length(); i++) {
            hList.add(getObject(jsArr, i));
        }
        return hList;
    }

    /**
     * Elements whose getString throws are skipped, so the list can be shorter than the array and
     * later indices shift.
     */
    public static ArrayList<String> getStringList(JSONObject object, String key) {
        ArrayList<String> hList;
        JSONArray jsArr = getArray(object, key);
        hList = new ArrayList<>(jsArr.length());
        for (int i = 0; i < jsArr.length(); i++) {
            try {
                hList.add(jsArr.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return hList;
    }

    /**
     * True only for a present key whose string form is non-empty and not the text "null"; e.g.
     * {"a":""} and {"a":"null"} both give false.
     */
    public static boolean hasKey(JSONObject jobj,String keyName){

        if (jobj.has(keyName)){
            String value = getString(jobj,keyName);
            return value.length()>0 && !value.contentEquals("null");
        }
        return false;
    }
    public static JSONArray cloneJsonArray(JSONArray jArr) {
        JSONArray json = new JSONArray();
        try {
            json = new JSONArray(jArr.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A missing key or a non-object value gives an empty object and logs the key.
     */
    public static JSONObject getObject(JSONObject json, String objKey) {
        JSONObject obj = new JSONObject();
        try {
            obj = json.getJSONObject(objKey);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", objKey);
        }
        return obj;
    }

    public static JSONObject getObject(JSONArray jArr, int key) {
        JSONObject obj = new JSONObject();
        try {
            obj = jArr.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return obj;
    }

    /**
     * When the value is not an array, the object under the key is wrapped as the sole element. If
     * that also fails, because the key is missing or holds a plain value, an empty array is
     * returned.
     */
    public static JSONArray getArray(JSONObject json, String objKey) {
        JSONArray obj = new JSONArray();
        try {
            obj = json.getJSONArray(objKey);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                obj.put(json.getJSONObject(objKey));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return obj;
    }

    public static JSONArray getArray(JSONArray jArr, int key) {
        JSONArray obj = new JSONArray();
        try {
            obj = jArr.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                obj.put(jArr.getJSONObject(key));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Returns "" for a missing key and also when the value's string form is "null", so both read
     * as absent.
     */
    public static String getString(JSONObject object, String objKey) {
        String str = "";
        try {
            String objectStr = object.getString(objKey);
            try {
                if (!objectStr.contentEquals("null")) {
                    str = objectStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
                str = objectStr;
                Log.d("myLogs", objKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", objKey);
        }
        return str;
    }

    public static String getString(JSONArray jArr, int key) {
        String str;
        try {
            str = jArr.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            str = "";
            Log.d("myLogs", key + "");
        }
        return str;
    }


    /**
     * Returns -1 on failure, which cannot be told apart from a stored -1; getIntDefZero works the
     * same way but with 0.
     */
    public static int getInt(JSONObject object, String objKey) {
        int intTmp = -1;
        try {
            intTmp = object.getInt(objKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", objKey);
        }
        return intTmp;
    }
    /**
     * put changes the given object and returns it; only if put fails is a new empty object
     * returned in its place.
     */
    public static JSONObject setInt(JSONObject object, String objKey,int value) {
        JSONObject objectTmp  = new JSONObject();
        try {
            objectTmp = object.put(objKey,value);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", objKey);
        }
        return objectTmp;
    }

    public static int getIntDefZero(JSONObject object, String objKey) {
        int intTmp = 0;
        try {
            intTmp = object.getInt(objKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("myLogs", objKey);
        }
        return intTmp;
    }


    /**
     * Only a value that getInt reads as 1 is true; a missing or unreadable value gives -1 and so
     * false.
     */
    public static boolean getBoolean(JSONObject object, String objKey) {
        return getInt(object, objKey) == 1;
    }

    /**
     * Falls back to -1, while getLongDefZero falls back to 0; the result is boxed.
     */
    public static Long getLong(JSONObject object, String objKey) {
        Long longTmp = Long.valueOf(-1);
        try {
            longTmp = object.getLong(objKey);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", objKey);
        }
        return longTmp;
    }

    public static Long getLongDefZero(JSONObject object, String objKey) {
        Long longTmp = Long.valueOf(0);
        try {
            longTmp = object.getLong(objKey);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", objKey);
        }
        return longTmp;
    }

    public static double getDouble(JSONObject object, String objKey) {
        double doubleTmp = -1;
        try {
            doubleTmp = object.getDouble(objKey);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", objKey);
        }
        return doubleTmp;
    }

    /**
     * Read as a double, then narrowed to float, so any precision beyond float is lost; returns -1
     * on failure.
     */
    public static float getFloat(JSONObject object, String objKey) {
        double doubleTmp;
        try {
            doubleTmp = object.getDouble(objKey);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("myLogs", objKey);
            return -1;
        }
        return (float) doubleTmp;
    }

    /**
     * Keeps the list order, adding each element as given.
     */
    public static JSONArray createJsonArray(ArrayList<JSONObject> jObjectsList) {
        JSONArray jsArray = new JSONArray();
        for (JSONObject jObj: jObjectsList){
            jsArray.put(jObj);
        }
        return jsArray;
    }
}
