package com.pridanor.together.api.response;

/**
 * The devices found, read from "data" exactly as FriendsAddResponse reads them.
 */
public class FriendsInfoGetResponse extends FriendsAddResponse {
}
