/*
 * Keeps a contact's named attributes as a list mapped to the JSON "attribute" key, plus a
 * name-to-value HashMap used for lookups. addAttribute overwrites the entry with a matching name
 * or appends one, and removeAttribute drops the first match; each rebuilds the map afterwards.
 * getAttribute builds the map on first use if it is still null.
 */
package com.welvovik.cpaas.mobile.addressbook.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class provides collection of attributes of contact.
 *
 */

class AttributeList {

    @Expose
    @SerializedName( "attribute" )
    private List<Attribute> attributeList = new ArrayList<>(1);
    /**
     * Stays null until the first lookup, add or remove fills it from attributeList.
     */
    private HashMap<String, String> attributeMap;

    AttributeList() {
    }

    List<Attribute> getAttributeList() {
        return attributeList;
    }

    void setAttributeList(List<Attribute> attributeList) {
        this.attributeList = attributeList;
    }

    void addAttribute(Attribute newAttribute) {
        boolean replaced = false;
        for (int i = 0; i < attributeList.size(); i++) {
             Attribute existingAttribute = attributeList.get(i);
             // Names match exactly, so setting firstName to Ann when firstName is Bo replaces that
             // slot in place and keeps list order, with no duplicate.
             if (existingAttribute.getName().equals(newAttribute.getName())) {
                 attributeList.set(i, newAttribute);
                 replaced = true;
                 setAttributeMap();
                 break;
             }
        }
        if (!replaced) {
            attributeList.add(newAttribute);
            setAttributeMap();
        }
    }

    void removeAttribute(AttributeName attributeName) {
        for (Attribute attribute : attributeList) {
            if (attribute.getName().equals(attributeName.toString())) {
                // The break right after remove stops the for-each from advancing over the changed
                // list, which would otherwise throw ConcurrentModificationException.
                attributeList.remove(attribute);
                setAttributeMap();
                break;
            }
        }
    }

    private HashMap<String, String> getAttributeMap() {
        if (attributeMap == null) {
            setAttributeMap();
        }
        return attributeMap;
    }

    private void setAttributeMap() {
        // Rebuilt from scratch each time; if two entries share a name, the later value wins.
        attributeMap = new HashMap<>(10);
        for (Attribute attribute : attributeList) {
            attributeMap.put(attribute.getName(), attribute.getValue());
        }
    }

    String getAttribute(AttributeName attributeName) {
        // A name with no entry yields an empty string instead of null.
        return getAttributeMap().containsKey(attributeName.toString()) ? getAttributeMap().get(attributeName.toString()) : "";
    }
}
