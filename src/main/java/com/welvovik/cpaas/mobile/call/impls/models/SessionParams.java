package com.welvovik.cpaas.mobile.call.impls.models;

import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Parsed session block of a call notification. Absent actions, sdp and reasonText become empty
 * strings, while sessionData may remain null.
 */
public class SessionParams {

    private final String ACTIONS_KEY = "actions";
    private final String SESSION_DATA_KEY = "sessionData";
    private final String SDP_KEY = "sdp";
    private final String REASON_TEXT_CODE_KEY = "reasonText";
    private final String RETRY_AFTER_KEY = "retryAfter";
    private final String STATUS_CODE_KEY = "statusCode";
    private final String ICE_CANDIDATES_KEY = "iceCandidates";
    private final String CONVERSATION_KEY = "conversation";
    private final String X_NT_SERVICE_KEY = "x-nt-service";


    private String actions;
    private String sessionData;
    private String sdp;
    private Map<String, String> customSIPHeaders;
    private String statusCode;
    /**
     * contains the reason text tag in Session data
     */
    private String reasonText;
    /**
     * contains the retry after tag in Session data
     */
    private double retryAfter;
    /**
     * Contains the ice candidates
     * These are the candidates with which the caller sent the attach notification
     */
    private ArrayList<HashMap<String, Object>> iceCandidates;

    /**
     * Constructor with HashMap as parameter
     *
     * @param sessionDict HashMap, contains all the session parameters
     */
    public SessionParams(HashMap<String, Object> sessionDict) {
        // Values are cast straight to String. A non-string value under any of these keys throws
        // ClassCastException.
        super();
        String action = (String) sessionDict.get(ACTIONS_KEY);

        this.actions = action == null ? "" : action;

        this.sessionData = (String) sessionDict.get(SESSION_DATA_KEY);

        String sdpString = (String) sessionDict.get(SDP_KEY);

        this.sdp = sdpString == null ? "" : sdpString;

        String reason = (String) sessionDict.get(REASON_TEXT_CODE_KEY);

        this.reasonText = reason == null ? "" : reason;

        this.customSIPHeaders = parseCustomSIPHeaders(sessionDict);

        // Defaults to "0" only when the key is absent. A key present with a null value leaves
        // statusCode null.
        this.statusCode = "0";
        if (sessionDict.containsKey(STATUS_CODE_KEY)) {
            this.statusCode = (String) sessionDict.get(STATUS_CODE_KEY);
        }

        String retryvalue = (String) sessionDict.get(RETRY_AFTER_KEY);
        // The English locale fixes the decimal point as '.' whatever the device locale. For
        // example, "2.5" parses to 2.5, and "30" parses to 30.0.
        NumberFormat nf = DecimalFormat.getInstance(Locale.ENGLISH);
        this.retryAfter = 0;
        // An unparsable value is logged and retryAfter keeps 0. NumberFormat.parse reads a leading
        // number, so "5s" yields 5.0.
        try {
            this.retryAfter = retryvalue == null ? 0 : nf.parse(retryvalue).doubleValue();
        } catch (ParseException e) {
            LogManager.log(LogLevel.ERROR, "Session Params", "retry after value could not be parsed : " + retryvalue);
        }

        // iceCandidates is set only when the key exists, and a null value becomes an empty list.
        // When the key is absent the field stays null.
        if (sessionDict.containsKey(ICE_CANDIDATES_KEY)) {
            this.iceCandidates = (ArrayList<HashMap<String, Object>>) sessionDict.get(ICE_CANDIDATES_KEY);
            if (this.iceCandidates == null) {
                this.iceCandidates = new ArrayList<HashMap<String, Object>>();
            }
        }

    }


    /**
     * public constructor.
     *
     * @param actions    the actions
     * @param sessionData session data
     * @param sdp         the sdp
     * @param reasonText the reason text
     * @param retryAfter  the retry after value
     * @param statusCode  the HTTP status code
     */

    public SessionParams(String actions, String sessionData, String sdp, String reasonText, float retryAfter, String statusCode) {
        // This path leaves customSIPHeaders and iceCandidates null. Unlike the map constructor, a
        // null statusCode becomes "" here, not "0".
        super();
        this.actions = actions;
        this.sessionData = sessionData;
        this.sdp = sdp;
        this.reasonText = reasonText == null ? "" : reasonText;
        this.statusCode = statusCode == null ? "" : statusCode;
        this.retryAfter = retryAfter;
    }


    /**
     * Getter for actions.
     *
     * @return actions
     */
    public String getActions() {
        return actions;
    }


    /**
     * Setter for actions.
     *
     * @param actions the actions
     */
    public void setActions(String actions) {
        this.actions = actions;
    }


    /**
     * Getter for sessionData.
     *
     * @return sessionData
     */
    public String getSessionData() {
        return sessionData;
    }


    /**
     * Setter for sessionData.
     *
     * @param sessionData the session data
     */
    public void setSessionData(String sessionData) {
        this.sessionData = sessionData;
    }


    /**
     * Getter for sdp.
     *
     * @return sdp
     */
    public String getSdp() {
        return sdp;
    }


    /**
     * Setter for sdp.
     *
     * @param sdp the sdp
     */
    public void setSdp(String sdp) {
        this.sdp = sdp;
    }


    /**
     * Getter for customSIPHeaders.
     *
     * @return customSIPHeaders
     */
    public Map<String, String> getCustomSIPHeaders() {
        return customSIPHeaders;
    }


    /**
     * Getter for reasonText.
     *
     * @return reasonText
     */
    public String getReasonText() {
        return reasonText;
    }


    /**
     * Getter for retryAfter.
     *
     * @return retryAfter
     */
    public double getRetryAfter() {
        return retryAfter;
    }


    /**
     * Getter for statusCode.
     *
     * @return statusCode
     */
    public String getStatusCode() {
        return statusCode;
    }


    /**
     * Getter for iceCandidates.
     *
     * @return iceCandidates
     */
    public ArrayList<HashMap<String, Object>> getIceCandidates() {
        return iceCandidates;
    }


    /**
     * Setter for iceCandidates.
     *
     * @param iceCandidates the ice candidate
     */
    public void setIceCandidates(ArrayList<HashMap<String, Object>> iceCandidates) {
        this.iceCandidates = iceCandidates;
    }


    /**
     * parse and construct map based on conversationId key
     * @param sessionDictionary sessionDictionary
     */
    private Map<String, String> parseCustomSIPHeaders(Map<String, Object> sessionDictionary) {
        final String conversation = (String) sessionDictionary.get(CONVERSATION_KEY);
        if (conversation == null || conversation.isEmpty()) {
            return Collections.emptyMap();
        }
        // construct map{ key:"x-nt-service", value: conversationId}
        final Map<String, String> map = new HashMap<>(1);
        map.put(X_NT_SERVICE_KEY, conversation);
        return map;
    }
}
