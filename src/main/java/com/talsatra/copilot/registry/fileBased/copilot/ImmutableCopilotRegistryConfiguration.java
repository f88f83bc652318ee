/*
 * Keeps its own copy of the copilots, taken at construction, so later changes to the list passed
 * in, such as further addCopilot calls on a builder, do not affect it. The copy is wrapped in a
 * ReadOnlyIterable, and getCopilots returns it through ReadOnlyIterable.of.
 */
package com.talsatra.copilot.registry.fileBased.copilot;

import com.talsatra.copilot.providers.CopilotDto;
import com.talsatra.copilot.registry.fileBased.shared.ReadOnlyIterable;

import java.util.ArrayList;

/**
 * An immutable implementation of {@link CopilotRegistryConfiguration}.
 */
public class ImmutableCopilotRegistryConfiguration implements CopilotRegistryConfiguration {
    private Iterable<CopilotDto> copilots;

    private ImmutableCopilotRegistryConfiguration() {
    }

    public ImmutableCopilotRegistryConfiguration(Iterable<CopilotDto> copilots) {
        this.copilots = readOnlyCopy(copilots);
    }

    private Iterable<CopilotDto> readOnlyCopy(Iterable<CopilotDto> copilots) {
        ArrayList<CopilotDto> copilotList = new ArrayList<>();
        // A null argument throws NullPointerException in this loop; an empty iterable gives an
        // empty configuration.
        for(CopilotDto c : copilots) {
            copilotList.add(c);
        }
        return new ReadOnlyIterable<>(copilotList);
    }

    @Override
    public Iterable<CopilotDto> getCopilots() {
        return ReadOnlyIterable.of(copilots);
    }
}
