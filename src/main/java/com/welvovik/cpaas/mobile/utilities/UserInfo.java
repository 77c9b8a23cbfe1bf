package com.welvovik.cpaas.mobile.utilities;

import java.util.List;

/**
 * The class is a container for holding information about a user, such as their names, tokens and channel details.
 */
public class UserInfo {

    /**
     * The name of the user.
     */
    private String userName;
    /**
     * The first name of the user.
     */
    private String givenName;

    /**
     * Set and read only through its accessors.
     */
    private String servicesIdentity;

    /**
     * The SMS services the user is subscribed to.
     */
    private List<String> smsDIDList;

    /**
     * The Call services the user is subscribed to.
     */
    private List<String> callDIDList;
    /**
     * The user's access token.
     */
    private String accessToken;

    /**
     * The user's Identity token.
     */
    private String idToken;
    /**
     * The URL of the Web Socket channel.
     */
    private String webSocketChannelUrl;
    /**
     * The ID of the Web Socket channel.
     */
    private String webSocketChannelID;
    /**
     * The authentication resource URL.
     */
    private String authResourceURL;
    /**
     * The push resource URL.
     */
    private String pushResourceURL;

    /**
     * Null until setTurnCredentials is called.
     */
    private TurnCredentials turnCredentials;

    /**
     * The method is used to get the name of the user.
     * @return the unique username of a user.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * The method is used for setting or changing the username.
     * @param userName the name of a user.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The method gets the user's first name (given name).
     * @return the specific given name of a user.
     */
    public String getGivenName() {
        return givenName;
    }

    /**
     * The method sets or changes the user's first name (given name).
     * @param givenName defines the first name of the user.
     */
    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getServicesIdentity() {
        return servicesIdentity;
    }

    public void setServicesIdentity(String servicesIdentity) {
        this.servicesIdentity = servicesIdentity;
    }

    /**
     * The User Info method contains the SMS services that a user is subscribed to.
     * @return a list of SMS subscription services for a user.
     */
    public List<String> getSmsDIDList() {
        return smsDIDList;
    }
    /**
     * The method contains the SMS services that a user is subscribed to.
     * @param smsDIDList a list of SMS subscription services for a user.
     */
    public void setSmsDIDList(List<String> smsDIDList) {
        this.smsDIDList = smsDIDList;
    }
    /**
     * The User Info method contains the Call services that a user is subscribed to.
     * @return a list of Call subscription services for a user.
     */
    public List<String> getCallDIDList() {
        return callDIDList;
    }
    /**
     * The method contains the call services that a user is subscribed to.
     * @param callDIDList a list of call subscription services for a user.
     */
    public void setCallDIDList(List<String> callDIDList) {
        this.callDIDList = callDIDList;
    }
    /**
     *  The method gets the user's access token.
     * @return the specific access token of a user.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }
    /**
     * The method sets the user's access token.
     * @param accessToken grants a user access token to enter.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The method sets the user's identity token.
     * @param idToken provides verification of the user's identity.
     */
    public void setIdToken(String idToken) { this.idToken = idToken;}
    /**
     * The method is used to get the URL of the web socket channel.
     * @return the specific Web Socket URL for use with oAuth if enabled.
     */
    public String getWebSocketChannelUrl() {
        return webSocketChannelUrl;
    }
    /**
     * The method is used to set the URL of the web socket channel.
     * @param webSocketChannelUrl the designated Web Socket for use with oAuth if enabled.
     */
    public void setWebSocketChannelUrl(String webSocketChannelUrl) {
        this.webSocketChannelUrl = webSocketChannelUrl;
    }
    /**
     * The method is used to get the ID of the web socket channel.
     * @return the Web Socket ID if oAuth is being used to remotely access the web socket channel.
     */
    public String getWebSocketChannelID() {
        return webSocketChannelID;
    }
    /**
     * The method is used to set the ID of the web socket channel.
     * @param webSocketChannelID the Web Socket ID if oAuth is being used to remotely access the web socket channel.
     */
    public void setWebSocketChannelID(String webSocketChannelID) {
        this.webSocketChannelID = webSocketChannelID;
    }

    public String getAuthResourceURL() {
        return authResourceURL;
    }

    public void setAuthResourceURL(String resourceURL) {
        this.authResourceURL = resourceURL;
    }

    public String getPushResourceURL() {
        return pushResourceURL;
    }

    public void setPushResourceURL(String resourceURL) {
        this.pushResourceURL = resourceURL;
    }

    public void setTurnCredentials(TurnCredentials turnCredentials) {
        this.turnCredentials = turnCredentials;
    }
    public TurnCredentials getTurnCredentials() { return  turnCredentials; }

    /**
     * This method is used internally by the SDK to get the URL of the web socket channel for use with oAuth.
     * @return the specific URL of a Web Socket for use with oAuth if enabled and active.
     */
    public String getNotificationUrl() {
        // Joins the base wss/ws URL and the channel path, then adds the access token as a query
        // parameter; a null channel URL or token is inserted as the text "null".
        return Configuration.getInstance().getNotificationUrl() + webSocketChannelUrl + "?access_token=" + accessToken;
    }
}
