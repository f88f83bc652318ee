package com.talsatra.copilot.providers.gpt;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Interface for provider which is able to supply <code>CloseableHttpClient</code> objects to pull off API responses
 */
public interface ProxiedHttpClientFactory {

    /**
     * Get an <code>HttpClient</code> to use when calling the given endpoint.
     * This can be used to handle setting up the proxy when required.
     *
     * @return An <code>HttpClient</code> to be used for requests to the endpoint.
     */
    CloseableHttpClient get(String endpoint);
}
