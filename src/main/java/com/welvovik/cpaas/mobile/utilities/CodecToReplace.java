package com.welvovik.cpaas.mobile.utilities;

import com.welvovik.cpaas.mobile.utilities.exception.ErrorType;
import com.welvovik.cpaas.mobile.utilities.exception.MobileException;
import com.welvovik.cpaas.mobile.utilities.logging.LogLevel;
import com.welvovik.cpaas.mobile.utilities.logging.LogManager;

import java.util.Collections;
import java.util.Map;

/** This class contains the values for replacing a preferred codec.
 * <p>Contains the codecDefinition, payloadNumber and customProperties values for the codec configuration that needs to be changed.</p>
 */
public class CodecToReplace {

    private String codecDefinition;
    private String payloadNumber;
    private Map<String, String> customProperties;
    private static final String TAG = CodecToReplace.class.getSimpleName();
    /**
     * <ul>
     * <li>Static factory method that configures the objects to be used when setting a codec to replace.</li>
     * </ul>
     * @param codecDefinition the compulsory codec definition.
     * @param payloadNumber the compulsory payload number.
     * @param customProperties the compulsory custom properties.
     * @throws MobileException, if payload numbers are not within the acceptable range (96-127).
     */
    public static CodecToReplace create(String codecDefinition, String payloadNumber, Map<String,String> customProperties) throws MobileException {
        // Zero is only a placeholder; the parse below either assigns a real value or throws, so
        // the range check never sees it.
        int checkPayloadNumber = 0;
        try {
            // A null, empty or non-numeric string such as "abc" throws NumberFormatException here
            // and is reported as ERROR_VALIDITY.
            checkPayloadNumber = Integer.parseInt(payloadNumber);
        } catch (NumberFormatException e){
            throw new MobileException(ErrorType.ERROR_VALIDITY,"Payload Number is invalid: " + payloadNumber);
        }

        // Both bounds are inclusive: "96" and "127" pass, "95" and "128" are rejected. Only the
        // payload number is validated; the definition and properties are stored as given.
        if(checkPayloadNumber > 127 || checkPayloadNumber < 96) {
            LogManager.log(LogLevel.ERROR, TAG, "Payload Number is out of range (96-127): " + payloadNumber);
            throw new MobileException(ErrorType.ERROR_VALIDITY, "Payload Number is out of range (96-127): " + payloadNumber);
        }
        return new CodecToReplace(codecDefinition, payloadNumber, customProperties);
    }

    /**
     * <ul>
     * <li>Static factory method that configures the objects to be used when setting a codec to replace.</li>
     * </ul>
     * @param codecDefinition the specified codec definition.
     * @param payloadNumber the compulsory payload number.
     * @throws MobileException, if payload numbers are not within the acceptable range (96-127).
     */
    public static CodecToReplace create(String codecDefinition, String payloadNumber) throws MobileException {
        // An empty map stands in for "no custom properties", so getCustomProperties() on an object
        // built here never returns null.
        return create(codecDefinition, payloadNumber, Collections.<String, String>emptyMap());
    }

    /**
     * Private so that every instance goes through create() and always carries a payload number
     * within 96-127.
     */
    private CodecToReplace(String codecDefinition, String payloadNumber, Map<String,String> customProperties) {
        this.codecDefinition = codecDefinition;
        this.payloadNumber = payloadNumber;
        this.customProperties = customProperties;
    }

    /**
     * The method to get the codecDefinition value.
     * @return the specific codecDefinition.
     */
    public String getCodecDefinition() {
        return codecDefinition;
    }

    /**
     * The method gets the payload number.
     *
     * @return the payloadNumber.
     */

    public String getPayloadNumber() {
        return payloadNumber;
    }

    /**
     * The method to get codec's custom properties.
     * @return A particular codec's custom properties.
     */
    public Map<String, String> getCustomProperties() {
        return customProperties;
    }
}
