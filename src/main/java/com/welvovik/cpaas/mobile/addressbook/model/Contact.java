package com.welvovik.cpaas.mobile.addressbook.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Abstraction of a contact object. Contact objects are stored on the Directory Service server within
 * an address book list or in default directory. Basically a contact is a collection of attributes (first
 * and last name, email address, etc) describing a person. AttributeList is used to store an information
 * about particular person and also to perform GSON parsing providing correct JSON schema. To get information
 * about contact, getXXX and isXXX methods are used. To modify attribute list of the contact, methods , setXXX and
 * removeAttribute are used.
 */

public class Contact {

    @Expose
    @SerializedName( "attributeList" )
    private AttributeList attributeList = new AttributeList();

    @Expose
    @SerializedName( "contactId" )
    private String contactId;

    @Expose
    @SerializedName( "link" )
    public List<Link> links = new ArrayList<>(0);

    private List<String> addressBookListIds;

    public Contact() {
        // The no-argument constructor gives every new contact a random UUID string as its id.
        this( UUID.randomUUID().toString() );
    }

    public Contact(String contactId) {
        this.contactId = contactId;
    }

    /**
     * Sets the address book list ids of this contact.
     *
     * @param listIds List<String>
     */
    public void setAddressBookListIds(List<String> listIds) {
        this.addressBookListIds = listIds;
    }

    /**
     * Returns the address book list ids set on this contact, or, if none are set,
     * the ids parsed from the contact's links.
     *
     * @return List<String>
     */
    public List<String> getAddressBookListIds() {

        // An empty list counts as unset, so the ids are taken from the links instead.
        if ((addressBookListIds != null) && (addressBookListIds.size() != 0)) {
            return addressBookListIds;
        }

        List<String> listIds = new ArrayList<>(1);
        // One entry is added per link. A link whose href gives no id adds "", so the result can
        // hold empty strings.
        for (Link link : this.links) {
            listIds.add(getAddressBookListIdFromHref(link.getHref()));
        }

        return listIds;
    }

    /**
     * Returns the text between the first "/lists/" and the first "/members/". For example,
     * ".../lists/abc/members/x" gives "abc". Returns "" when either marker is missing or
     * "/members/" comes first.
     */
    private String getAddressBookListIdFromHref(String href) {

        if ( (href == null) || (href.length() == 0) ) {
            return "";
        }

        String startString = "/lists/";
        String endString = "/members/";

        if (!href.contains(startString) || !href.contains(endString)) {
            return "";
        }

        int startPoint = (href.indexOf(startString) + startString.length());
        int endPoint = href.indexOf(endString);

        // This guards against substring() throwing when "/members/" appears before the end of
        // "/lists/".
        if (startPoint > endPoint) {
            return "";
        }

        return href.substring(startPoint, endPoint);
    }

    private void addAttribute(Attribute attribute) {
        attributeList.addAttribute(attribute);
    }

    /**
     * This method removes attribute name.
     *
     * @param attributeName AttributeName
     */
    public void removeAttribute(AttributeName attributeName) {
        attributeList.removeAttribute(attributeName);
    }

    /**
     * Package-private so DirectoryItem can swap in a whole list. The new list's name cache is not
     * rebuilt here.
     */
    void setAttributeList (AttributeList attributeList) {
        this.attributeList = attributeList;
    }

    public String getContactId() {
        return contactId;
    }

    public String getPrimaryContact() {
        return attributeList.getAttribute(AttributeName.PRIMARY_CONTACT);
    }

    public void setPrimaryContact(String primaryContact) {
        // Setters go through AttributeList.addAttribute, so setting a name again replaces its
        // value and never adds a second copy.
        addAttribute(new Attribute(AttributeName.PRIMARY_CONTACT, primaryContact));
    }

    public String getName() {
        return attributeList.getAttribute(AttributeName.NAME);
    }

    public String getFirstName() {

        return attributeList.getAttribute(AttributeName.FIRST_NAME);
    }

    public void setFirstName(String firstName) {
        addAttribute(new Attribute(AttributeName.FIRST_NAME, firstName));
    }

    public String getLastName() {

        return attributeList.getAttribute(AttributeName.LAST_NAME);
    }

    public void setLastName(String lastName) {
        addAttribute(new Attribute(AttributeName.LAST_NAME, lastName));
    }

    public String getEmailAddress() {
        return attributeList.getAttribute(AttributeName.EMAIL_ADDRESS);
    }

    public void setEmailAddress(String emailAddress) {
        addAttribute(new Attribute(AttributeName.EMAIL_ADDRESS, emailAddress));
    }

    public String getBusinessPhoneNumber() {
        return attributeList.getAttribute(AttributeName.BUSINESS_PHONE_NUMBER);
    }

    public void setBusinessPhoneNumber(String businessPhoneNumber) {
        addAttribute(new Attribute(AttributeName.BUSINESS_PHONE_NUMBER, businessPhoneNumber));
    }

    public String getHomePhoneNumber() {
        return attributeList.getAttribute(AttributeName.HOME_PHONE_NUMBER);
    }

    public void setHomePhoneNumber(String homePhoneNumber) {
        addAttribute(new Attribute(AttributeName.HOME_PHONE_NUMBER, homePhoneNumber));
    }

    public String getMobilePhoneNumber() {
        return attributeList.getAttribute(AttributeName.MOBILE);
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        addAttribute(new Attribute(AttributeName.MOBILE, mobilePhoneNumber));
    }

    public String getFax() {
        return attributeList.getAttribute(AttributeName.FAX);
    }

    public void setFax (String fax) {
        addAttribute(new Attribute(AttributeName.FAX, fax));
    }

    public String getPager() {
        return attributeList.getAttribute(AttributeName.PAGER);
    }

    public void setPager (String pager) {
        addAttribute(new Attribute(AttributeName.PAGER, pager));
    }

    public boolean isBuddy() {
        // An unset attribute reads as "", which Boolean.valueOf turns into false. Only the text
        // "true", in any case, gives true.
        return Boolean.valueOf(attributeList.getAttribute(AttributeName.BUDDY));
    }

    public void setBuddy (boolean buddy) {
        addAttribute(new Attribute(AttributeName.BUDDY, String.valueOf(buddy)));
    }

    public String getPhotoUrl() {
        return attributeList.getAttribute(AttributeName.PHOTO_URL);
    }

    public String getConferenceUrl() {
        return attributeList.getAttribute(AttributeName.CONFERENCE_URL);
    }

    @Override
    public String toString() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // This dumps the exposed and unexposed fields as pretty-printed JSON, because no
        // excludeFieldsWithoutExposeAnnotation is set.
        return gson.toJson(this);
    }
}
