package com.pridanor.together.api.response;

/**
 * The pulled messages, read from "data" exactly as MessagesSendResponse reads them.
 */
public class MessagesGetResponse extends MessagesSendResponse {
}
