/*
 * Answers OkHttp proxy authentication challenges using the configured proxy credentials.
 */
package com.talsatra.copilot.providers.gpt;

import com.appiancorp.suite.cfg.ProxyConfigurationData;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProxyAuthenticator implements Authenticator {
    private final ProxyConfigurationData proxyConfigurationData;

    public ProxyAuthenticator(ProxyConfigurationData proxyConfigurationData) {
        this.proxyConfigurationData = proxyConfigurationData;
    }

    @Nullable
    public Request authenticate(@Nullable Route route, @NotNull Response response) {
        // When auth is required, retries the failed request with a Basic Proxy-Authorization
        // header built from the configured username and password; otherwise the original request
        // is returned unchanged.
        if (proxyConfigurationData.isAuthRequired()) {
            String credentials = Credentials.basic(proxyConfigurationData.getUsername(), proxyConfigurationData.getPassword());
            return response.request().newBuilder().header("Proxy-Authorization", credentials).build();
        }
        return response.request();
    }
}
