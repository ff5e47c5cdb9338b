package com.pridanor.together.api.request2;

import com.pridanor.together.api.TogetherResponse;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request that carries files: each File-typed @ApiField goes as a file part under its wire name.
 */
public abstract class MultipartRequest<T extends TogetherResponse> extends BaseRequest<T> {

    public Map<String, File> getFiles() {
        Map<String, File> files = new LinkedHashMap<String, File>();
        for (Map.Entry<String, Object> entry : getFieldValues().entrySet()) {
            if (entry.getValue() instanceof File) {
                files.put(entry.getKey(), (File) entry.getValue());
            }
        }
        return files;
    }
}
