package com.welvovik.cpaas.mobile.notification;

import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification data of the notifications
 *  Parses and converts the notification json data to HashMap
 *  to provide efficient data search.
 */
public class NotificationData implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "NotificationData";

    /**
     *  notification type value of the notification (e.g. connectResult)
     */
    private String notificationType;

    /**
     *  notification data json object
     */
    private transient JSONObject notification;

    /**
     * notification data converted to hash map, used mostly internally
     */
    private transient HashMap<String, Object> dataMap;

    private long dateTime;

    private String id;

    private transient NotificationProcessCallback notificationProcessCallback;

    /**
     * parses and converts the notification json to data map
     * @param json json to be parsed from
     * @throws JSONException
     */
    public NotificationData(JSONObject json) throws JSONException {
        LogManager.log(LogLevel.TRACE, TAG, "Notification data will be creating for JSON:" + json);
        Iterator<String> iter = json.keys();
        // Only the first key of the outer object is read; it names the notification type and its
        // value must be a JSON object, else getJSONObject throws. An empty outer object makes
        // iter.next() throw NoSuchElementException, not JSONException.
        notificationType = iter.next();
        notification = json.getJSONObject(notificationType);
        dataMap = new HashMap<>();
        // The map is built once here, so later changes made through getNotificationJSONObject()
        // never reach dataMap, and dataMap changes never reach the JSON.
        parseJSON(notification, dataMap);
    }

    /**
     * parses and converts the notification json to data map
     *  constructor with a notification callback instance, used to notify the source for notification
     *  processing results
     * @param json json to be parsed from
     * @param notificationProcessCallback callback to notify notification processing results
     * @throws JSONException
     */
    public NotificationData(JSONObject json, NotificationProcessCallback notificationProcessCallback) throws JSONException {
        // The parse runs before the callback is stored, so a JSONException leaves no instance and
        // the callback is never kept.
        this(json);
        this.notificationProcessCallback = notificationProcessCallback;
    }

    /**
     * parses json recursively
     * @param obj json to be parsed
     * @param map target map to convert the contents of the json
     * @throws JSONException
     */
    private void parseJSON(JSONObject obj, HashMap<String, Object> map) throws JSONException {
        Iterator<?> keys = obj.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object keyObject = obj.get(key);
            // Nested objects become nested HashMaps, so sub-data lookups cast the top-level value
            // to HashMap.
            if (keyObject instanceof JSONObject)
            {
                HashMap<String, Object> subMap = new HashMap<>();
                parseJSON((JSONObject) keyObject, subMap);
                map.put(key, subMap);
            }
            else if (keyObject instanceof JSONArray)
            {
                // JSON object elements become HashMaps; other elements, such as strings or
                // numbers, are kept as they are.
                int size = (((JSONArray) keyObject).length());
                ArrayList<Object> mapsArray = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    Object element = ((JSONArray) keyObject).get(i);
                    if (element instanceof JSONObject) {
                        HashMap<String, Object> subMap = new HashMap<>();
                        parseJSON((JSONObject) element, subMap);
                        mapsArray.add(subMap);
                    } else {
                        mapsArray.add(element);
                    }
                }
                map.put(key, mapsArray);
            }
            else
                map.put(key, keyObject);

        }
    }

    /**
     * The JSON is written as its text and the data map is rebuilt from it when read back; the
     * process callback belongs to the engine that made this instance and is not written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(notification.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            notification = new JSONObject((String) in.readObject());
            dataMap = new HashMap<>();
            parseJSON(notification, dataMap);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    /**
     * returns the event type (e.g. connectResult) of the notification
     * @return
     */
    public String getNotificationType() {
        return notificationType;
    }

    /**
     * returns the json form of the notification so that it can be queried via JSON apis like get/opt/put...
     * @return
     */
    public String getNotificationJSONString() {
        // Serializes the value under the type key only, without the outer type wrapper.
        return notification.toString();
    }

    /**
     * returns the json form of the notification so that it can be queried via JSON apis like get/opt/put...
     * @return
     */
    public JSONObject getNotificationJSONObject() {
        return notification;
    }

    /**
     * returns the data map holding all the notification data members (recursively)
     * of the notification so that it can be queried via Map apis like get/getOrDefault/put...
     * @return
     */
    public HashMap<String, Object> getNotificationDataMap() {
        return dataMap;
    }

    /**
     * returns if there is such a data member
     * @param key key of the top level data member
     * @return true if there is, else false
     */
    public boolean existsData(String key) {
        // A key mapped to null still counts as present; JSON null is stored as JSONObject.NULL,
        // not null.
        if (dataMap.containsKey(key))
            return true;
        LogManager.log(LogLevel.TRACE, TAG, "existsData false for key : " + key);
        return false;
    }

    /**
     * returns the data member object
     * @param key key of the data member
     * @return object if exists, else null!
     */
    public Object getData(String key) {
        return dataMap.get(key);
    }

    /**
     * @param key of data, data must be of type String!
     * @return String data of that data member, if not null
     */
    public String getDataString(String key) {
        // Throws ClassCastException if the value is not a String, for example a JSON number or
        // boolean.
        return (String) getData(key);
    }

    /**
     * @param key of data, data must be contain integer value!
     * @return integer data of that data member, if not null
     */
    public int getDataInt(String key) {
        // A JSON number is accepted when it arrives as an Integer and a numeric string is parsed;
        // a Long or Double value, or a missing key, throws.
        if(getData(key) instanceof Integer) {
            return (int) getData(key);
        } else {
            return Integer.parseInt((String) getData(key));
        }
    }

    /**
     * @param key of data, data must be contain long value!
     * @return long data of that data member, if not null
     */
    public long getDataLong(String key)  {
        // Any JSON number value (Integer or Long) is accepted and a numeric string is parsed.
        if(getData(key) instanceof Number) {
            return ((Number) getData(key)).longValue();
        } else {
            return Long.parseLong((String) getData(key));
        }
    }

    /**
     * @param key of data, data must be contain float value!
     * @return float data of that data member, if not null
     */
    public float getDataFloat(String key) {
        // Any JSON number value (Integer, Long or Double) is converted to float.
        return ((Number) getData(key)).floatValue();
    }


    /**
     * @param key of data, data must be contain boolean string value!
     * @return boolean data of that data member
     */
    public boolean getDataBool(String key) {
        // A JSON boolean true or the string "true" (case-insensitive) gives true, and a missing
        // key gives false.
        return Boolean.parseBoolean(String.valueOf(getData(key)));
    }

    /**
     * checks if the data member with subkey(the second key, under the main key)
     * exists
     * returns false if main key is not found
     * @param mainKey main key to search the first data member
     * @param subKey second key under the main key
     * @return if exists, returns true, else false
     */
    public boolean existsSubData(String mainKey, String subKey) {
        if (dataMap.containsKey(mainKey)) {
            // Assumes the main value is a JSON object; an array value is an ArrayList and the cast
            // throws.
            if (((HashMap) dataMap.get(mainKey)).containsKey(subKey)) { return true; }
        }
        LogManager.log(LogLevel.TRACE, TAG, "existsSubData false for keys : {" + mainKey + "}{" + subKey + "}");
        return false;
    }

    /**
     * key of data, data must be contain Object value!
     * This method will return null
     * in the case either main key or sub key is not found,
     * so user should make existence checks before doing get* methods.
     * @param mainKey main key to search the first data member
     * @param subKey second key under the main key
     * @return Object data of that sub data member, if exists, else null
     */
    public Object getSubData(String mainKey, String subKey) {
        // A scalar or array under mainKey throws ClassCastException here rather than returning
        // null.
        HashMap<? , ?> node = (HashMap) dataMap.get(mainKey);

        return node != null ? node.get(subKey) : null;
    }

    /**
     * key of data, data must be contain string value!
     * This method will return null
     * in the case either main key or sub key is not found,
     * so user should make existence checks before doing get* methods.
     * @param mainKey main key to search the first data member
     * @param subKey second key under the main key
     * @return String data of that sub data member, if exists, else null
     */
    public String getSubDataString(String mainKey, String subKey) {
        return (String) getSubData(mainKey, subKey);
    }

    /**
     * key of data, data must be contain int value!
     * This method will fail
     * in the case either main key or sub key is not found,
     * so user should make existence checks (existsSubData(key1,key2)) before doing get* methods.
     * @param mainKey main key to search the first data member
     * @param subKey second key under the main key
     * @return int data of that sub data member
     */
    public int getSubDataInt(String mainKey, String subKey) {
        // A null result makes the unboxing throw NullPointerException, and a Long value throws
        // ClassCastException.
        return (int)getSubData(mainKey, subKey);
    }

    /**
     * key of data, data must be contain long value!
     * This method will fail
     * in the case either main key or sub key is not found,
     * so user should make existence checks (existsSubData(key1,key2)) before doing get* methods.
     * @param mainKey main key to search the first data member
     * @param subKey second key under the main key
     * @return long data of that sub data member
     */
    public long getSubDataLong(String mainKey, String subKey) {
        // Any JSON number value (Integer or Long) is converted to long.
        return ((Number) getSubData(mainKey, subKey)).longValue();
    }

    /**
     * Same rule as getDataBool; a missing key or sub key gives false.
     */
    public boolean getSubDataBool(String mainKey, String subKey) { return Boolean.parseBoolean(String.valueOf(getSubData(mainKey,subKey))); }

    public NotificationProcessCallback getNotificationProcessCallback() {
        return notificationProcessCallback;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares only the parsed data, not the notification type, so two types with
        // identical bodies are equal; hashCode is not overridden to match.
        if (obj instanceof  NotificationData)
            return dataMap.equals(((NotificationData)obj).dataMap);
        return false;
    }
}
