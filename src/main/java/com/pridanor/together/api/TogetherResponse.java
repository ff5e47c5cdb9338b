package com.pridanor.together.api;

import android.content.Context;

import com.pridanor.together.activity.R;
import com.pridanor.together.api.internal.json.ApiField;
import com.pridanor.together.api.internal.util.StringUtils;
import com.pridanor.together.commons.CommonUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * Base of every reply. code 1 is success and 4 is accepted and waiting for the guardian; 1001-1005
 * are set by TogetherClient when no usable reply came.
 */
public class TogetherResponse implements Serializable {

    @ApiField(name = "code")
    private Integer code;

    @ApiField(name = "msg")
    private String msg;

    // Set by TogetherClient: the reply text and its top-level JSON object.
    String rawResponse;
    Map<String, Object> data;

    public TogetherResponse() {
    }

    public boolean isSuccess() {
        return code != null && (code == 1 || code == 4);
    }

    public Integer getCode() {
        return code;
    }

    /**
     * The text for the code; the server's msg where the code has no text of its own. A success
     * (1 or 4) shows the server's msg, or a success text when it sends none.
     */
    public String getErrorMessage(Context context) {
        int value = code != null ? code : 0;
        if (isSuccess()) {
            return !StringUtils.isEmpty(msg) ? msg : context.getString(value == 4 ? R.string.add_device_wait_guardian_agree : R.string.commit_success);
        }
        String text = CommonUtils.formatErrorCode(value, context);
        if (!text.endsWith(":" + value) && !StringUtils.isEmpty(msg)) {
            return msg;
        }
        return text;
    }

    public String getMessage(Context context) {
        return getErrorMessage(context);
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Runs after the fields are filled; subclasses derive their own fields here.
     */
    public void validate() throws ApiException {
    }
}
