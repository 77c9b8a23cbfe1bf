package com.welvovik.cpaas.mobile.utilities;

import android.hardware.Camera;

import com.welvovik.cpaas.mobile.utilities.logging.DefaultLogUtility;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;
import com.welvovik.cpaas.mobile.utilities.logging.Logger;
import com.welvovik.cpaas.mobile.utilities.security.CertificateValues;
import com.welvovik.cpaas.mobile.utilities.webrtc.AudioCodecConfiguration;
import com.welvovik.cpaas.mobile.utilities.webrtc.CodecSet;
import com.welvovik.cpaas.mobile.utilities.webrtc.ICEOptions;
import com.welvovik.cpaas.mobile.utilities.webrtc.ICEServers;
import com.welvovik.cpaas.mobile.utilities.webrtc.OrientationMode;

import java.io.File;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>The class contains a number of variables for use in call configuration scenarios.

 * <p>Variables such as Mobile SDK version, server connection information, logging details, supported ICE options,
 * ice servers, call details for incoming and outgoing calls, codec details, and camera settings are included.
 */
@SuppressWarnings("unused")
public class Configuration {

    public static final String MOBILE_SDK_VERSION = "1.5.0.1";
    private static final String TAG = Configuration.class.getSimpleName();

    private static Configuration instance;

    private String packageName;
    private int channelLifetime;

    private boolean useSecureConnection = true;
    private String restServerUrl;
    /**
     * A negative port means "none": getRESTUrl() then leaves the port out of the URL.
     */
    private int restServerPort = -1;

    private String webSocketServerUrl;
    /**
     * A negative port means "none": getNotificationUrl() then leaves the port out of the URL.
     */
    private int webSocketServerPort = -1;
    private int webSocketIdleTimeout = 120;

    private CertificateValues certificateValues;
    private Certificate serverCertificate;

    private Logger logger = new DefaultLogUtility();
    private LogLevel logLevel = LogLevel.TRACE;

    private int auditFrequence = 30;

    private ICEOptions iceOption = ICEOptions.ICE_VANILLA;
    private ICEServers ICEServers = new ICEServers();
    private int ICECollectionTimeout = 1;

    private boolean DTLS = true;

    private int dtmfToneDuration = 600;

    private int defaultCameraMode;
    private OrientationMode orientationMode = OrientationMode.DEVICE;
    private Camera.Size videoResolution;

    private boolean earlyMediaEnabled;
    private boolean forceDisableMediaOnHold = false;

    /**
     * Starts empty, so a caller that never sets replacement codecs gets an empty list, not null.
     */
    private List<CodecToReplace> replaceCodecSet = new ArrayList<>();
    private AudioCodecConfiguration audioCodecConfiguration;

    private CodecSet preferredCodecSet = new CodecSet();

    private Configuration(){
        Logger defaultLogger = new DefaultLogUtility();
    }


    /**
     * Lazily creates the single shared instance without synchronization, so two threads calling
     * this at the same time for the first time could each build one.
     */
    public static Configuration getInstance() {
        if (instance == null){
            instance = new Configuration();
            // Runs on first creation only, and probes the device cameras; a later explicit
            // setDefaultCameraMode call overrides this front-facing default.
            instance.setDefaultCameraMode(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        return instance;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getChannelLifetime() {
        return channelLifetime;
    }

    /**
     * Sets the lifetime of the registered notification channel.
     * @param channelLifetime The socket's registered channel lifetime.
     */
    public void setChannelLifetime(int channelLifetime) {
        this.channelLifetime = channelLifetime;
    }

    public boolean isUseSecureConnection() {
        return useSecureConnection;
    }

    public void setUseSecureConnection(boolean useSecureConnection) {
        this.useSecureConnection = useSecureConnection;
    }

    public String getRestServerUrl() {
        return restServerUrl;
    }

    public void setRestServerUrl(String restServerUrl) {
        this.restServerUrl = restServerUrl;
    }

    public int getRestServerPort() {
        return restServerPort;
    }

    public void setRestServerPort(int restServerPort) {
        this.restServerPort = restServerPort;
    }

    public String getWebSocketServerUrl() {
        // Falls back to the REST host when no separate web socket host is set, so both channels
        // share one server by default.
        if(webSocketServerUrl == null)
            return restServerUrl;
        return webSocketServerUrl;
    }

    public void setWebSocketServerUrl(String webSocketServerUrl) {
        this.webSocketServerUrl = webSocketServerUrl;
    }

    public int getWebSocketServerPort() {
        return webSocketServerPort;
    }

    /**
     * Configures the web socket port.
     * @param webSocketServerPort The specific web socket port required.
     */
    public void setWebSocketServerPort(int webSocketServerPort) {
        this.webSocketServerPort = webSocketServerPort;
    }

    public int getWebSocketIdleTimeout() {
        return webSocketIdleTimeout;
    }

    /**
     * Configures the duration of time before the web socket returns to an empty state.
     * @param webSocketIdleTimeout The duration of idle time on the web socket.
     */
    public void setWebSocketIdleTimeout(int webSocketIdleTimeout) {
        this.webSocketIdleTimeout = webSocketIdleTimeout;
    }

    /**
     * Setup codecs to be replaced so that m-line will contain specific payload-numbers before the connection is established.
     * @param codecSet the preferred codecs in the required order.
     */
    public void setReplaceCodecSet(List<CodecToReplace> codecSet) {
        // Copies the caller's list, so later changes to that list do not alter this configuration;
        // a null argument throws NullPointerException.
        this.replaceCodecSet = new ArrayList<>(codecSet);
    }

    /**
     * Return the codec that you plan to set up for replacement.
     * @return codecSet that contains specific codecDefinitions, payloadNumber and customProperties.
     */
    public List<CodecToReplace> getReplaceCodecSet() {
        // Returns the stored list itself, so callers can change it in place.
        return replaceCodecSet;
    }

    public CertificateValues getCertificateValues() {
        return certificateValues;
    }

    /**
     * <ul>
     * <li>If not using certificate-dependent authentication then certificates do not need to be configured.</li>
     * <li>When using a keystore with a private key and certificate, configure the keystore type, password, file and key password.</li>
     * </ul>
     * @param storeType the class of certificate that is to be created.
     * @param storePassword the declared security certificate for a specific store.
     * @param keyStoreFile the key store file where certificate is located.
     * @param keyPassword the key used to encrypt and decrypt data.
     */
    public void setCertificateDetails(String storeType, String storePassword, File keyStoreFile, String keyPassword) {
        // Each call builds a fresh holder, replacing any earlier certificate details entirely.
        certificateValues = new CertificateValues();
        certificateValues.STORE_TYPE = storeType;
        certificateValues.STORE_PASSWORD = storePassword;
        certificateValues.KEY_STORE_FILE = keyStoreFile;
        certificateValues.KEY_PASSWORD = keyPassword;
    }

    public Certificate getServerCertificate() {
        return serverCertificate;
    }
    /**
     * <ul>
     * <li>If not using certificate-dependent authentication then certificates do not need to be configured.</li>
     * <li>When using a keystore with a server certificate, and optionally its issuer, configure the certificate.</li>
     * </ul>
     * @param serverCertificate the certification of the server.
     */
    public void setServerCertificate(Certificate serverCertificate) {this.serverCertificate = serverCertificate; }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public int getAuditFrequence() {
        return auditFrequence;
    }

    public void setAuditFrequence(int auditFrequence) {
        this.auditFrequence = auditFrequence;
    }

    public ICEOptions getIceOption() {
        return iceOption;
    }

    public void setIceOption(ICEOptions iceOption) {
        this.iceOption = iceOption;
    }

    public ICEServers getICEServers() {
        return ICEServers;
    }

    public void setICEServers(ICEServers ICEServers) {
        this.ICEServers = ICEServers;
    }

    public int getICECollectionTimeout() {
        return ICECollectionTimeout;
    }

    public void setICECollectionTimeout(int ICECollectionTimeout) {
        this.ICECollectionTimeout = ICECollectionTimeout;
    }

    public boolean isDTLS() {
        return DTLS;
    }

    public void setDTLS(boolean DTLS) {
        this.DTLS = DTLS;
    }

    public int getDtmfToneDuration() {
        return dtmfToneDuration;
    }

    /**
     * Set the default duration of a dialer (DTMF) in milliseconds.
     * @param dtmfToneDuration the duration of the dialer tone in milliseconds.
     */
    public void setDtmfToneDuration(int dtmfToneDuration) {
        this.dtmfToneDuration = dtmfToneDuration;
    }

    public int getDefaultCameraMode() {
        return defaultCameraMode;
    }

    /**
     * The camera type is FRONT-facing or BACK-facing.
     * @param defaultCameraMode the front and back camera settings.
     */
    public void setDefaultCameraMode(int defaultCameraMode) {
        // Cameras are enumerated only once per instance; the result is cached in
        // supportedCameraTypes for later calls.
        if (supportedCameraTypes.isEmpty()) {
            for (int camId = 0; camId < Camera.getNumberOfCameras(); camId++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(camId, cameraInfo);
                supportedCameraTypes.add(cameraInfo.facing);
                LogManager.log(LogLevel.TRACE, TAG, "Camera discovered with facing value : " + cameraTag(cameraInfo.facing));
            }
        }

        // A requested mode is accepted only if some camera on the device reports that facing
        // value.
        if (supportedCameraTypes.contains(defaultCameraMode)) {
            LogManager.log(LogLevel.TRACE, TAG, "Setting default camera mode to : " + cameraTag(defaultCameraMode));
            this.defaultCameraMode = defaultCameraMode;
        } else if (supportedCameraTypes.isEmpty()) {
            LogManager.log(LogLevel.WARNING, TAG, "No camera types are supported.");
        } else {
            // Otherwise the first facing value from the HashSet is used; with several facings
            // present, which one comes first is not defined by the set.
            Integer mode = supportedCameraTypes.iterator().next();
            LogManager.log(LogLevel.WARNING, TAG, "Device only supports camera mode " +
                    cameraTag(mode.intValue()) + ". Default camera mode is set to this value, " +
                    "instead of given " + cameraTag(defaultCameraMode));
            this.defaultCameraMode = mode;
        }
    }

    /**
     * Gives a readable name for log messages; unknown facing values are printed as their number.
     */
    private String cameraTag(int facing) {
        String cameraTag = String.valueOf(facing);
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) cameraTag = "CAMERA_FACING_BACK";
        else if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            cameraTag = "CAMERA_FACING_FRONT";
        return cameraTag;
    }

    public OrientationMode getOrientationMode() { return  orientationMode; }

    public void setOrientationMode(OrientationMode orientationMode) { this.orientationMode = orientationMode; }

    public Camera.Size getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(Camera.Size videoResolution) {
        this.videoResolution = videoResolution;
    }

    public boolean isEarlyMediaEnabled() {
        return earlyMediaEnabled;
    }

    public void setEarlyMediaEnabled(boolean earlyMediaEnabled) {
        this.earlyMediaEnabled = earlyMediaEnabled;
    }

    public AudioCodecConfiguration getAudioCodecConfiguration() {
        return audioCodecConfiguration;
    }

    /**
     * <ul>
     * <li>The audio codec sampling rate and channels must be configured prior to call initialization to modify the default values.</li>
     * <li>The call functions as usual without the audio codecs being configured.</li>
     * </ul>
     * @param audioCodecConfiguration the audio codec settings.
     */
    public void setAudioCodecConfiguration(AudioCodecConfiguration audioCodecConfiguration) {
        this.audioCodecConfiguration = audioCodecConfiguration;
    }

    public CodecSet getPreferredCodecSet() {
        return preferredCodecSet;
    }

    /**
     * <ul>
     * <li> Setup a set of preferred codec for outgoing and incoming calls.</li>
     * <li>If this set is not setup default pattern of codecs will be used for RTCPeerConnection.</li>
     * </ul>
     * @param preferredCodecSet the preferred codec set.
     */
    public void setPreferredCodecSet(CodecSet preferredCodecSet) {
        this.preferredCodecSet = preferredCodecSet;
    }

    /**
     * Filled lazily by setDefaultCameraMode; stays empty on a device with no cameras.
     */
    private Set<Integer> supportedCameraTypes = new HashSet<>();

    public String getRESTUrl(){

        String prefix = isUseSecureConnection() ? "https://" : "http://";
        String postfix =  ( getRestServerPort() < 0 )?"" : ":" + getRestServerPort();

        return   prefix + getRestServerUrl() + postfix ;
    }

    public String getNotificationUrl(){

        String prefix = isUseSecureConnection() ? "wss://" : "ws://";
        // Uses the same secure flag as REST, so a secure connection always pairs https with wss.
        String postfix =  ( getWebSocketServerPort() < 0 )?"" : ":" + getWebSocketServerPort();

        return   prefix + getWebSocketServerUrl() + postfix;
    }


    public void setForceDisableMediaOnHold(boolean value) {
        forceDisableMediaOnHold = value;
    }

    public boolean getForceDisableMediaOnHold() {
        return forceDisableMediaOnHold;
    }
}
