package com.welvovik.cpaas.mobile.utilities.webrtc;

import android.text.TextUtils;

import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.Collection;
import java.util.HashMap;

/** ICEServers Class
 * <p>
 *     Manages a collection of WebRTC compatible ICEServer objects.
 */

public class ICEServers {

    /** Class of ICEServer */
    public class ICEServer {
        private String url = "";
        private String username = "";
        private String password = "";
        private boolean selfManaged;

        protected ICEServer(String url, String username, String password) {
            this.url = url;
            this.username = username;
            this.password = password;
            // A server counts as self-managed when either credential is non-empty, so a username
            // alone is enough.
            this.selfManaged = (!TextUtils.isEmpty(this.username) || !TextUtils.isEmpty(this.password));
        }

        /** Getter for url*/
        public String getUrl() {
            return this.url;
        }

        /** Getter for username */
        public String getUsername() {
            return this.username;
        }

        /** Getter for password */
        public String getPassword() {
            return this.password;
        }

        /** canUpdateTurnCredentials method
         * Returns whether TURN credentials for this ICE server can be updated,
         * which is the case when no custom credentials were provided and
         * the URL is not a STUN server.
         */
        public boolean canUpdateTurnCredentials() {
            // The check is a case-sensitive prefix test, so an uppercase "STUN:" URL would count
            // as updatable.
            return !selfManaged && !this.url.startsWith("stun");
        }

        /**
         * The output includes the password in clear text.
         */
        public String toString() {
            return "url: " + this.url + " username: " + this.username + " password: " + this.password + " isSelfManaged " + this.selfManaged;
        }
    }

    /** HashMap of ICEServer objects
     * */
    private HashMap<String, ICEServer> iceServerHashMap = new HashMap<>();

    /**
     * addICEServer with url
     * @param url url of the ICE server object
     * @throws IllegalArgumentException exception
     */
    public void addICEServer(String url) throws IllegalArgumentException {
        this.addICEServer(url, "", "");
    }

    /**
     * addICEServer with url,username and password
     * <p> The ICEServer object's URL is used as the key
     * for storing the object in the map and retrieving it
     * @param url string value of the url which will be added to the map
     * @param username string value of the username
     * @param password string value of the password
     */
    public void addICEServer(String url, String username, String password) {
        // Bad input is logged and the call returns without throwing, despite the throws clause on
        // the overload.
        if ((url == null) || (url.length() == 0)) {
            LogManager.log(LogLevel.ERROR, "ICEServers", "url value cannot be null or empty");
            return;
        }
        if ((username == null) || (password == null)) {
            LogManager.log(LogLevel.ERROR, "ICEServers", "username and password cannot be null, use empty string instead");
            return;
        }
        ICEServer newServer = new ICEServer(url, username, password);
        // The URL is the key, so adding the same URL again replaces the earlier server and its
        // credentials.
        this.iceServerHashMap.put(url, newServer);
    }

    /**
     * getter method to list ICEServer objects in hashmap
     * @return returns a list of ICEServer objects
     */
    public Collection<ICEServer> getIceServers() {
        // Returns a live view of the map values in HashMap order, not insertion order.
        return this.iceServerHashMap.values();
    }

    public String toString() {
        // The initial capacity is only a hint; an empty collection yields an empty string.
        StringBuilder res = new StringBuilder(1);
        for (ICEServer server : getIceServers()) {
            res.append(server.toString());
            res.append(System.getProperty("line.separator"));
        }
        return res.toString();
    }
}
