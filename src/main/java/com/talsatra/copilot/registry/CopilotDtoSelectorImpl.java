/*
 * Finds a copilot by a linear scan of a supplied iterable: each entry's URN string is parsed with
 * CopilotUrn.fromString, its copilot id is compared with the requested one, and the first match is
 * returned.
 */
package com.talsatra.copilot.registry;

import com.talsatra.copilot.consumer.models.CopilotUrn;
import com.talsatra.copilot.providers.CopilotDto;

import java.util.Optional;
import java.util.stream.StreamSupport;

public class CopilotDtoSelectorImpl implements CopilotDtoSelector {
    private final Iterable<CopilotDto> copilots;

    public CopilotDtoSelectorImpl(Iterable<CopilotDto> copilots) {
        this.copilots = copilots;
    }

    @Override
    public Optional<CopilotDto> select(String copilotId) {
        // The iterable is streamed again on every call, so a lookup sees its contents at call
        // time; with duplicate ids the earliest entry wins.
        return StreamSupport.stream(copilots.spliterator(), false)
                .filter(copilot -> CopilotUrn.fromString(copilot.getCopilotUrn()).getCopilotId().equals(copilotId))
                .findFirst();
    }
}
