package com.pridanor.together.api;

/**
 * A request broke a rule of its own (a required field is missing) and was not sent.
 */
public class ApiRuleException extends ApiException {

    public ApiRuleException(String message) {
        super(message);
    }
}
