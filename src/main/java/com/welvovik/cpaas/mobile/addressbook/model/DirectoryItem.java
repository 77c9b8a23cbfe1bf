package com.welvovik.cpaas.mobile.addressbook.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Item in company directory list response.
 * @see DirectoryItemList
 */

public class DirectoryItem {

    @Expose
    private String itemId;

    @Expose
    private List<Attribute> attribute;

    /**
     * Create Contact object from directory item. The photo URL attribute
     * of the directory item is not copied to the contact.
     *
     * @return Contact object.
     */
    public Contact convert() {

        // If the attribute field is null, as it is when the JSON has no "attribute" key, the loop
        // below throws NullPointerException.
        List<Attribute> contactAttributes = new ArrayList<>();

        // Skip the photo URL attribute
        for (Attribute attr : attribute) {
            // The constant's string is on the left of equals(), so an attribute with a null name
            // is kept without throwing.
            if (!AttributeName.PHOTO_URL.toString().equals(attr.getName())) {
                contactAttributes.add(attr);
            }
        }

        AttributeList attributeList = new AttributeList();
        // The list is handed over as is, so the first lookup builds its name cache from it.
        attributeList.setAttributeList(contactAttributes);

        Contact contact = new Contact(itemId);
        contact.setAttributeList(attributeList);

        return contact;
    }
}
