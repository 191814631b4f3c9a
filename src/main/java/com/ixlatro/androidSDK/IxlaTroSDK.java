/*
 * Holds SDK-wide state in static fields, so every manager instance shares it and it lives as long
 * as the process. The save methods replace the trigger lists and the trigger-with-events array
 * wholesale, and the getters hand back the stored list itself. checkNewPropertyInTrigger is the
 * one piece of logic.
 */
package com.ixlatro.androidSDK;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK's in-memory state: the trigger lists from the server, the event properties last seen
 * per trigger, and whether the current survey got a valid response.
 */
public class IxlaTroSDK {

    private static ArrayList<String> activeTriggers = new ArrayList<>();
    private static ArrayList<String> allTriggers = new ArrayList<>();
    /**
     * Names of triggers whose surveys depend on event properties, read by index with optString.
     */
    private static JSONArray triggerWithEvents = new JSONArray();
    /**
     * Keyed by trigger name, holding the JSON text of the last properties seen; nothing here
     * removes entries.
     */
    private static final HashMap<String, String> lastSeenProps = new HashMap<>();
    private static boolean validResponse;

    public static void saveActiveTriggers(ArrayList<String> triggers) {
        activeTriggers = triggers;
    }

    public static ArrayList<String> getActiveTriggersList() {
        return activeTriggers;
    }

    public static void saveAllTriggers(ArrayList<String> triggers) {
        allTriggers = triggers;
    }

    public static ArrayList<String> getAllTriggersList() {
        return allTriggers;
    }

    public static void saveTriggerWithEvents(JSONArray triggers) {
        triggerWithEvents = triggers;
    }

    public static void saveValidResponse(boolean valid) {
        validResponse = valid;
    }

    public static boolean getValidResponse() {
        return validResponse;
    }

    /**
     * True when the trigger's survey depends on event properties and the given non-empty
     * properties differ from the ones last seen for it; those are then remembered.
     */
    public static synchronized boolean checkNewPropertyInTrigger(String trigger, HashMap<String, Object> props) {
        if (props == null || props.isEmpty()) {
            return false;
        }
        for (int i = 0; i < triggerWithEvents.length(); i++) {
            if (trigger.equals(triggerWithEvents.optString(i))) {
                String propsText = new JSONObject(props).toString();
                // put returns the earlier text, or null the first time, so the first call for a
                // trigger is always true; {"cart_total":42} sent twice gives true, then false.
                return !propsText.equals(lastSeenProps.put(trigger, propsText));
            }
        }
        return false;
    }
}
