package com.welvovik.cpaas.mobile.messaging.sms.api;

import com.welvovik.cpaas.mobile.messaging.api.FetchOptions;

/**
 * Criteria used to narrow down the SMS conversations to fetch, by local address and participant.
 * The fetch options are passed along to the fetch call.
 */
public class FetchCriteria {


    /**
     * Participant and local address stay null unless set; callers decide how a missing value
     * narrows the fetch.
     */
    private String participant;
    private String localAddress;
    /**
     * Defaults to a fresh FetchOptions so getFetchOptions returns non-null unless
     * fetchOptions(null) is called.
     */
    private FetchOptions fetchOptions = new FetchOptions();

    /**
     * Sets the local address
     * @param localAddress The address of the current user
     * @return the FetchCriteria instance
     */
    public FetchCriteria localAddress(String localAddress) {
        this.localAddress = localAddress;
        return this;
    }

    /**
     * Sets the participant / remote address
     * @param participant The participant in the SMS
     * @return the FetchCriteria instance
     */
    public FetchCriteria participant(String participant) {
        this.participant = participant;
        return this;
    }

    /**
     * Sets the options to be used in fetch conversations / messages.
     * @param fetchOptions The fetch options
     * @return the FetchCriteria instance
     */
    public FetchCriteria fetchOptions(FetchOptions fetchOptions) {
        // Accepts null, which replaces the default and makes getFetchOptions return null.
        this.fetchOptions = fetchOptions;
        return this;
    }

    /**
     * Gets the local address
     * @return The local address of the current user
     */
    public String getLocalAddress() {
        return localAddress;
    }

    /**
     * Gets the participant / remote address
     * @return The remote address provided in the fetch criteria
     */
    public String getParticipant() {
        return participant;
    }

    /**
     * Gets the fetch options
     * Default {@link FetchOptions} is used if fetch options is not explicitly provided
     * @return FetchOptions
     */
    public FetchOptions getFetchOptions() {
        return fetchOptions;
    }
}
