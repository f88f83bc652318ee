// Stand-in for the host platform's proxy configuration: the excluded-hosts matcher.
package com.appiancorp.suite.cfg;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class ProxyConfiguration {
  /** Matches a host against a comma, space or pipe separated list of names, where * is any text. */
  public static class ExcludedHostsUtil {
    private final List<Pattern> patterns;

    public ExcludedHostsUtil(String excludedHosts) {
      patterns = Arrays.stream(excludedHosts == null ? new String[0] : excludedHosts.split("[,|\\s]+"))
          .filter(host -> !host.isEmpty())
          .map(host -> Pattern.compile(Pattern.quote(host).replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE))
          .toList();
    }

    public boolean isMatch(String host) {
      return host != null && patterns.stream().anyMatch(pattern -> pattern.matcher(host).matches());
    }
  }
}
