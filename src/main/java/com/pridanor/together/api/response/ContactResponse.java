/*
 * Response for contact operations, carrying a contact id, group id, face string, timestamp and a
 * list of contacts. Validate replaces each parsed contact with the result of its parseFromContact
 * call.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.json.ApiParam;
import com.pridanor.together.api.model.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class ContactResponse extends TogetherResponse {

	@ApiField(name = "id")
	public String contactId;

	@ApiField(name = "cid")
	public Integer contactGroupId;

    @ApiParam(name = "data")
	public List<ContactBean> contacts;
    
    @ApiField(name = "tm")
    private Long timestamp;
    
    @ApiField(name = "face")
    private String face;

	/**
	 * Builds a new list from the parseFromContact results and drops entries that return null; for
	 * example, three contacts where one yields null leave two.
	 */
	@Override
	public void validate() throws ApiException {
		if (contacts != null) {
			List<ContactBean> temList = new ArrayList<ContactBean>();
			try {
                for (ContactBean bean : contacts) {
                    ContactBean tempParse = bean.parseFromContact();
                    if(tempParse != null){
                        temList.add(tempParse);
                    }
                }
                contacts = temList;

            } catch (Exception e) {
                // Because contacts is reassigned only after the loop, any failure leaves the list
                // unchanged. The failure is rethrown as an ApiException with the text "5000" and
                // the failed exception's cause.
                throw new ApiException("5000", e.getCause());
			}
		}
	}

	public String getContactId() {
		return contactId;
	}

	public List<ContactBean> getContacts() {
		return contacts;
	}

	public Integer getContactGroupId() {
		return contactGroupId;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public String getFace() {
		return face;
	}

}
