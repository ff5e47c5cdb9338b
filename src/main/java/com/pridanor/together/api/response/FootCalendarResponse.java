/*
 * Response holding a list of Long day values from the "data" key, which getCalendarDays returns as
 * parsed.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.json.ApiParam;

import java.util.List;

public class FootCalendarResponse extends TogetherResponse {
    @ApiParam(name="data")
    private List<Long> calendarDays;

    public List<Long> getCalendarDays() {
        return calendarDays;
    }

}
