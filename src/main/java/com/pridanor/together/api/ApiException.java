package com.pridanor.together.api;

/**
 * Unchecked, so callers of methods that declare nothing can still catch it.
 */
public class ApiException extends RuntimeException {

    private String errorMsg;

    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String getMessage() {
        return errorMsg != null ? errorMsg : super.getMessage();
    }
}
