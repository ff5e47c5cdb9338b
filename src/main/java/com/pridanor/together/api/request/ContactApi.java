/*
 * Static helpers that each build a new ContactRequest from two devices, a token and a timestamp,
 * then pass it to TogetherClient.execute and return the ContactResponse it gives back. The methods
 * differ only in the type code they set and in what they attach: one contact, a contact list, an
 * optional file, or nothing.
 */
package com.pridanor.together.api.request;

import com.pridanor.together.api.TogetherClient;
import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.request2.ContactRequest;
import com.pridanor.together.api.response.ContactResponse;

import java.io.File;
import java.util.List;

public class ContactApi {
    /**
     * Sends one contact with type code 3. Both device and friend are dereferenced, so neither may
     * be null.
     */
    public static ContactResponse syncContact(Device device, Device friend, ContactBean contact, Long timestamp,
            String xToken) {
        ContactRequest request = new ContactRequest();
        request.setDeviceId(device.getDeviceId());
        request.setFriendId(friend.getDeviceId());
        request.setType(3);
        request.setToken(xToken);
        request.setContact(contact);
        request.setTime(timestamp);
        return TogetherClient.execute(request);
    }

    /**
     * The type is 1 when the contact already has a non-empty id and 2 otherwise. For example, an
     * id of "17" gives 1, and a null or empty id gives 2. The contact must not be null because
     * getId is called on it.
     */
    public static ContactResponse uploadContact(Device device, Device friend, ContactBean contact, Long timestamp,
            String xToken, File upload) {
        ContactRequest request = new ContactRequest();
        request.setDeviceId(device.getDeviceId());
        request.setFriendId(friend.getDeviceId());
        request.setType(com.pridanor.together.api.internal.util.StringUtils.isNotEmpty(contact.getId()) ? 1 : 2);
        request.setToken(xToken);
        request.setContact(contact);
        request.setTime(timestamp);
        // The file is optional; without one (or with no photo at that path) the request carries
        // only contact fields.
        if (upload != null && upload.isFile()) {
            request.setFile(upload);
        }
        return TogetherClient.execute(request);
    }

    /**
     * Sets no type and no contact, so the request carries only the two device ids, the token and
     * the time.
     */
    public static ContactResponse fetchContacts(Device device, Device friend, Long timestamp, String xToken) {
        ContactRequest request = new ContactRequest();
        request.setDeviceId(device.getDeviceId());
        request.setFriendId(friend.getDeviceId());
        request.setToken(xToken);
        request.setTime(timestamp);
        return TogetherClient.execute(request);
    }

    public static ContactResponse syncContactList(Device device, Device friend, List<ContactBean> contact,
            Long timestamp, String xToken) {
        ContactRequest request = new ContactRequest();
        request.setDeviceId(device.getDeviceId());
        request.setFriendId(friend.getDeviceId());
        // The whole list goes out under type 1, the same code uploadContact uses for a contact
        // that has an id.
        request.setType(1);
        request.setToken(xToken);
        request.setContactList(contact);
        request.setTime(timestamp);
        return TogetherClient.execute(request);
    }
}
