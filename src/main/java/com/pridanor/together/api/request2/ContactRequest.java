/*
 * Builds the contact call with version "4". It sends device and friend ids, an optional type,
 * token and tm, a single contact or a contact list as JSON strings, and an optional file part
 * named file. validate requires only did and fid.
 */
package com.pridanor.together.api.request2;

import com.google.gson.Gson;
import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.model.ContactBean;
import com.pridanor.together.api.response.ContactResponse;

import java.io.File;
import java.util.List;

public class ContactRequest extends MultipartRequest<ContactResponse> {
	@ApiField(name = "did")
	private Integer deviceId;
	@ApiField(name = "fid")
	private Integer friendId;
	@ApiField(name = "type")
	private Integer type;
	@ApiField(name = "token")
	private String token;
	/**
	 * Holds JSON text rather than a bean, so getParams sends it as a plain string, not through
	 * JsonConverter.
	 */
	@ApiField(name = "contact")
	private String contact;
	@ApiField(name = "contact_list")
	private String contactList;
	@ApiField(name = "tm")
	private Long time;
	/**
	 * Sent as a file part by MultipartRequest.getFiles and never as a text param.
	 */
	@ApiField(name = "file")
	private File file;

	public ContactRequest() {
		super.setVersion("4");
	}

	public String method = "contact";

	@Override
	public String getMethod() {
		return this.method;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
	}

	public void setFriendId(Integer friendId) {
		this.friendId = friendId;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * Contacts go out as Gson JSON (Java field names as keys).
	 */
	public void setContact(ContactBean contact) {
		// Gson turns a null contact into the text "null". That text is then sent rather than the
		// param being left out.
		this.contact = new Gson().toJson(contact);
	}

	public void setContactList(List<ContactBean> contactList) {
		// Works the same way as setContact. For example, an empty list gives "[]", which is still
		// sent.
		this.contactList = new Gson().toJson(contactList);
	}

	@Override
	public Class<ContactResponse> getResponseClass() {
		return ContactResponse.class;
	}

	@Override
	public void validate() throws ApiRuleException {
		ParamValidator.checkNotEmpty(this.deviceId, "did");
		ParamValidator.checkNotEmpty(this.friendId, "fid");
	}
}
