/*
 * Routes each URI through one HTTP proxy built from the platform's proxy configuration, except
 * hosts on the configured exclusion list, which connect directly.
 */
package com.talsatra.copilot.providers.gpt;

import com.appiancorp.suite.cfg.ProxyConfiguration;
import com.appiancorp.suite.cfg.ProxyConfigurationData;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class ExcludedHostsProxySelector extends ProxySelector {

  private final Proxy configuredProxy;
  private final ProxyConfiguration.ExcludedHostsUtil excludedHostsUtil;

  public ExcludedHostsProxySelector(ProxyConfigurationData proxyConfigurationData) {
    configuredProxy = new Proxy(
      Proxy.Type.HTTP,
      new InetSocketAddress(proxyConfigurationData.getHost(), proxyConfigurationData.getPort())
    );
    // ExcludedHostsUtil matches the exclusion list against the bare host name, so scheme and port
    // play no part.
    excludedHostsUtil = new ProxyConfiguration.ExcludedHostsUtil(proxyConfigurationData.getExcludedHosts());
  }

  @Override
  public List<Proxy> select(URI uri) {
    // Both branches return a one-element list, so the caller always gets exactly one choice.
    if (excludedHostsUtil.isMatch(uri.getHost())) {
      return Collections.singletonList(Proxy.NO_PROXY);
    }

    return Collections.singletonList(configuredProxy);
  }

  @Override
  public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    // A failed proxy connection surfaces as an unchecked exception to whatever invoked the
    // selector.
    throw new UnsupportedOperationException("Unable to connect through proxy.");
  }
}
