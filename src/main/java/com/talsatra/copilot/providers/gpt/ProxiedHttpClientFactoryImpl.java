/*
 * Hands out Apache HTTP clients that route through the configured proxy unless the proxy is off,
 * the config is absent, the endpoint's host is excluded, or the endpoint cannot be parsed. The
 * proxy decision is made once, when a client is built for an endpoint. It checks that endpoint's
 * host against the excluded-hosts list prepared in the constructor. When auth is required, the
 * proxy credentials are scoped to the proxy's own host and port.
 */
package com.talsatra.copilot.providers.gpt;

import com.appiancorp.suite.cfg.ProxyConfiguration;
import com.appiancorp.suite.cfg.ProxyConfigurationData;
import com.google.common.annotations.VisibleForTesting;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Implementation for a proxied HTTP client factory which uses the proxy config data
 * provided to set up proxies / proxy auth if needed.
 */
public class ProxiedHttpClientFactoryImpl implements ProxiedHttpClientFactory {

    private final ProxyConfigurationData proxyConfigurationData;
    private final ProxyConfiguration.ExcludedHostsUtil excludedHostsUtil;

    public ProxiedHttpClientFactoryImpl(ProxyConfigurationData proxyConfigurationData) {
        this.proxyConfigurationData = proxyConfigurationData;
        // Null when there is no config; get reaches the code that reads this field only after
        // checking that the config is non-null.
        this.excludedHostsUtil = proxyConfigurationData != null ? new ProxyConfiguration.ExcludedHostsUtil(proxyConfigurationData.getExcludedHosts()) : null;
    }

    @Override
    public CloseableHttpClient get(String endpoint) {
        if (proxyConfigurationData != null && proxyConfigurationData.isEnabled()) {
            try {
                // Attempt to setup the client with the proxy.
                return getProxiedClient(endpoint);
            } catch (URISyntaxException ignored) {
                // If there are URI syntax exceptions, this will fallback to a default client.
            }
        }
        return HttpClients.createDefault();
    }

    /**
     * Builds a proxied HttpClient which will dynamically set up proxying based on the endpoint provided.
     */
    @VisibleForTesting
    CloseableHttpClient getProxiedClient(String endpoint) throws URISyntaxException {
        URI uri = new URIBuilder(endpoint).build();
        // The proxy host is built even for excluded hosts; it is simply left out of the request
        // config.
        HttpHost proxy = new HttpHost(proxyConfigurationData.getHost(), proxyConfigurationData.getPort());

        // Without auth, an empty credentials provider is still set, so the client holds no proxy
        // credentials.
        CredentialsProvider credentialsProvider = proxyConfigurationData.isAuthRequired()
                                                  ? getProxyCredentialsProvider(proxyConfigurationData, proxy)
                                                  : new BasicCredentialsProvider();

        return HttpClients.custom()
            .setDefaultRequestConfig(getProxyRequestConfiguration(uri.getHost(), proxy))
            .setDefaultCredentialsProvider(credentialsProvider)
            .build();
    }

    private CredentialsProvider getProxyCredentialsProvider(ProxyConfigurationData proxyConfigurationData, HttpHost proxy) {
        UsernamePasswordCredentials proxyCredentials = new UsernamePasswordCredentials(proxyConfigurationData.getUsername(), proxyConfigurationData.getPassword());
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        // Scoping the credentials to the proxy's host and port keeps them from being offered to
        // the target server.
        AuthScope proxyScope = new AuthScope(proxy.getHostName(), proxy.getPort());
        credentialsProvider.setCredentials(proxyScope, proxyCredentials);
        return credentialsProvider;
    }

    @VisibleForTesting
    RequestConfig getProxyRequestConfiguration(String host, HttpHost proxy) {
        boolean isHostExcluded = excludedHostsUtil.isMatch(host);
        // An excluded host gets a null request config, which leaves the builder's own default in
        // place so requests go direct. Any other host gets a config that names the proxy.
        return !isHostExcluded ? RequestConfig.custom().setProxy(proxy).build() : null;
    }
}
