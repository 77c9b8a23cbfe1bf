/*
 * Builds the client's service objects from a list of service descriptions and exposes them through
 * typed getters. The constructor first creates one UserInfo and one NotificationEngine. It then
 * walks the list, creating and collecting the implementation for each SMS, chat, call, presence or
 * address book entry; only the address book is built without the notification engine.
 * Authentication and the push manager are created last, because both take the collected list.
 * Every object built here is handed the same UserInfo instance.
 */
package com.welvovik.cpaas.mobile;

import com.welvovik.cpaas.mobile.addressbook.CPaaSAddressBook;
import com.welvovik.cpaas.mobile.addressbook.api.AddressBookService;
import com.welvovik.cpaas.mobile.authentication.CPaaSAuthentication;
import com.welvovik.cpaas.mobile.authentication.api.Authentication;
import com.welvovik.cpaas.mobile.call.CPaaSCallService;
import com.welvovik.cpaas.mobile.call.api.CallService;
import com.welvovik.cpaas.mobile.messaging.chat.ChatServiceImpl;
import com.welvovik.cpaas.mobile.messaging.chat.api.ChatService;
import com.welvovik.cpaas.mobile.messaging.sms.SMSServiceImpl;
import com.welvovik.cpaas.mobile.messaging.sms.api.SMSService;
import com.welvovik.cpaas.mobile.notification.NotificationEngine;
import com.welvovik.cpaas.mobile.presence.PresenceServiceImpl;
import com.welvovik.cpaas.mobile.presence.api.PresenceService;
import com.welvovik.cpaas.mobile.pushmanager.CPaaSPushManager;
import com.welvovik.cpaas.mobile.pushmanager.api.PushManager;
import com.welvovik.cpaas.mobile.utilities.UserInfo;
import com.welvovik.cpaas.mobile.utilities.services.Service;
import com.welvovik.cpaas.mobile.utilities.services.ServiceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CPaaS implements Serializable {

    public static final long serialVersionUID = 201807300900L;
    private final Authentication authentication;
    private final CPaaSPushManager cPaaSPushManager;
    private final NotificationEngine notificationEngine;
    /**
     * Created at field initialisation, so it already exists when the constructor body hands it to
     * the notification engine and to each service.
     */
    private UserInfo userInfo = new UserInfo();
    private CPaaSCallService callService;
    private SMSServiceImpl smsService;
    private ChatServiceImpl chatService;
    private PresenceServiceImpl presenceService;
    private CPaaSAddressBook addressBookService;
    /**
     * Kept as passed in; getServices returns this same list.
     */
    private List<ServiceInfo> services;

    public CPaaS(List<ServiceInfo> services) {
        this.services = services;
        this.notificationEngine = new NotificationEngine(userInfo);

        // Collects each service built below, in list order, for authentication and the push
        // manager.
        List<Service> serviceInterfaces = new ArrayList<>();

        // A type with no case below is skipped. If a type appears twice, the later entry replaces
        // the field, but both instances stay in serviceInterfaces.
        for (ServiceInfo serviceInfo : services) {
            switch (serviceInfo.getType()) {
                case SMS :
                    smsService = new SMSServiceImpl(userInfo, notificationEngine, serviceInfo);
                    serviceInterfaces.add(smsService);
                    break;
                case CHAT :
                    chatService = new ChatServiceImpl(userInfo, notificationEngine, serviceInfo);
                    serviceInterfaces.add(chatService);
                    break;
                case CALL:
                    callService = new CPaaSCallService(userInfo, notificationEngine, serviceInfo);
                    serviceInterfaces.add(callService);
                    break;
                case PRESENCE:
                    presenceService = new PresenceServiceImpl(userInfo, notificationEngine, serviceInfo);
                    serviceInterfaces.add(presenceService);
                    break;
                case ADDRESSBOOK:
                    addressBookService = new CPaaSAddressBook(userInfo, serviceInfo);
                    serviceInterfaces.add(addressBookService);
                    break;
            }
        }

        // Must run after the loop, because both constructors take the completed serviceInterfaces
        // list.
        this.authentication = new CPaaSAuthentication(userInfo, notificationEngine, serviceInterfaces);
        this.cPaaSPushManager = new CPaaSPushManager(userInfo, notificationEngine, serviceInterfaces);
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    /**
     * Returns null when the constructor's list held no CALL entry; the other service getters
     * behave the same way for their own types.
     */
    public CallService getCallService() {
        return callService;
    }

    public PushManager getPushManager() {
        return cPaaSPushManager;
    }

    public SMSService getSMSService() {
        return smsService;
    }

    public ChatService getChatService() {
        return chatService;
    }

    public PresenceService getPresenceService() {
        return presenceService;
    }

    public AddressBookService getAddressBookService() { return addressBookService; }

    public List<ServiceInfo> getServices() {
        return services;
    }
}
