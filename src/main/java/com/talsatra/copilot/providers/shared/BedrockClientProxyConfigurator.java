/*
 * Prepares AWS SDK Bedrock runtime client builders in two modes, the sync builders with an Apache
 * HTTP client and the async ones with a Netty client. Proxy mode points the endpoint at a path
 * under the aiSkill remote service's system-to-system URL and replaces AWS signing with
 * placeholder credentials and a no-auth scheme. It also sends a bearer JWT, the aiSkill region and
 * the feature id as headers. Debug mode calls Bedrock directly with debug credentials. In proxy
 * mode the client region is resolved per feature from the injected configuration, and each
 * configuring method looks up the aiSkill service from the registry again.
 */
package com.talsatra.copilot.providers.shared;

import com.appiancorp.features.FeatureToggleClient;
import com.appiancorp.ix.analysis.index.IaType;
import com.appiancorp.object.remote.RemoteJwtSupplier;
import com.appiancorp.object.remote.RemoteRegistry;
import com.appiancorp.object.remote.aiskill.AiSkill;
import com.appiancorp.suite.SuiteConfiguration;
import com.appiancorp.suite.cfg.ConfigurationFactory;
import com.google.common.collect.ImmutableMap;

import java.net.URI;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import software.amazon.awssdk.auth.credentials.AwsCredentials;
import software.amazon.awssdk.auth.credentials.AwsCredentialsProvider;
import software.amazon.awssdk.core.client.config.ClientOverrideConfiguration;
import software.amazon.awssdk.http.auth.internal.scheme.DefaultNoAuthAuthScheme;
import software.amazon.awssdk.http.auth.spi.scheme.AuthSchemeOption;
import software.amazon.awssdk.http.Protocol;
import software.amazon.awssdk.http.apache.ApacheHttpClient;
import software.amazon.awssdk.http.nio.netty.NettyNioAsyncHttpClient;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.bedrockruntime.BedrockRuntimeAsyncClientBuilder;
import software.amazon.awssdk.services.bedrockruntime.BedrockRuntimeClientBuilder;
import software.amazon.awssdk.services.bedrockruntime.auth.scheme.BedrockRuntimeAuthSchemeParams;
import software.amazon.awssdk.services.bedrockruntime.auth.scheme.BedrockRuntimeAuthSchemeProvider;

/** Util class with helper methods to configure a ClientBuilder for Bedrock Completion requests. */
public class BedrockClientProxyConfigurator {

  /**
   * Header names for the proxy; the feature header carries the caller's feature id, or
   * NOT_CONFIGURED when that id is blank or null.
   */
  private static final String TALSATRA_FEATURE_HEADER_KEY = "X-TALSATRA-FEATURE";
  private static final String BEDROCK_REGION_HEADER_KEY = "X-Bedrock-Region";
  /**
   * Appended directly to the aiSkill system-to-system URL to form the endpoint override of both
   * proxy builders.
   */
  private static final String BEDROCK_RUNTIME_PROXY_ENDPOINT = "/aws-proxy/bedrock-runtime";
  private static final String BEDROCK_PROXY_ENDPOINT = "/aws-proxy/bedrock";
  private static final String NOT_CONFIGURED = "urn:not-configured";
  public static final Logger LOG = Logger.getLogger(BedrockClientProxyConfigurator.class);

  /**
   * Computed once, at class initialization, as the suite configuration's home directory made
   * absolute and normalized; a failure here fails initialization of the whole class.
   */
  private static final Path BASE_DIRECTORY = ConfigurationFactory.getConfiguration(SuiteConfiguration.class)
      .getAeHome().toPath().toAbsolutePath().normalize();
  /**
   * Read by isDfiAndClaudeInstant to decide whether the dataFabricInsights region applies.
   */
  private static final String DFI_FEATURE_ID = "dataFabricInsights";
  private static final String DFI_USES_HAIKU = "ae.insights-data-exploration.vb-copilot-uses-haiku";



  private final RemoteRegistry remoteRegistry;
  private final RemoteJwtSupplier jwtSupplier;
  private final CopilotBedrockClientConfiguration configuration;
  private final FeatureToggleClient featureToggleClient;

  public BedrockClientProxyConfigurator(RemoteRegistry remoteRegistry,
      RemoteJwtSupplier jwtSupplier, CopilotBedrockClientConfiguration configuration,
      FeatureToggleClient featureToggleClient) {
    this.remoteRegistry = remoteRegistry;
    this.jwtSupplier = jwtSupplier;
    this.configuration = configuration;
    this.featureToggleClient = featureToggleClient;
  }

  public BedrockRuntimeClientBuilder configureProxy(BedrockRuntimeClientBuilder builder,
      String featureId) {
    AiSkill aiSkill = (AiSkill) remoteRegistry.getRemoteService("aiSkill");
    // The sync proxy client gets a 180-second socket timeout and at most 50 pooled connections.
    ApacheHttpClient.Builder apacheHttpClientBuilder = ApacheHttpClient.builder();
    apacheHttpClientBuilder
            .socketTimeout(Duration.ofSeconds(180))
            .maxConnections(50);

    // Optional.of throws NullPointerException when the aiSkill region is null. The Authorization
    // header is a fixed string built by setProxyHeaders, not refreshed per request.
    return builder
        .fipsEnabled(false)
        .endpointOverride(
            URI.create(aiSkill.getSystemToSystemUrl() + BEDROCK_RUNTIME_PROXY_ENDPOINT))
        // credentials and auth schemes are overridden to bypass AWS checks
        .authSchemeProvider(new DummyAwsAuthSchemeProvider())
        .credentialsProvider(new DummyAwsCredentialsProvider())
        .region(getBedrockRegion(featureId, Optional.of(aiSkill.getBedrockRegion())))
        .overrideConfiguration(config -> setProxyHeaders(config, featureId))
        // Built by the Bedrock client, so closing that client closes its connection pool too.
        .httpClientBuilder(apacheHttpClientBuilder);
  }

  public BedrockRuntimeAsyncClientBuilder configureProxy(BedrockRuntimeAsyncClientBuilder builder,
      String featureId) {
    // Unlike the sync overload, no socket timeout or connection limit is set on the Netty builder,
    // so its defaults apply; endpoint, auth, region and headers are set exactly as in the sync
    // overload.
    AiSkill aiSkill = (AiSkill) remoteRegistry.getRemoteService("aiSkill");
    // HTTP/1.1, the Netty client's own default, which the Bedrock client would otherwise change.
    NettyNioAsyncHttpClient.Builder nettyAsyncHttpClientBuilder = NettyNioAsyncHttpClient.builder().protocol(Protocol.HTTP1_1);
    return builder
        .fipsEnabled(false)
        .endpointOverride(
            URI.create(aiSkill.getSystemToSystemUrl() + BEDROCK_RUNTIME_PROXY_ENDPOINT))
        // credentials and auth schemes are overridden to bypass AWS checks
        .authSchemeProvider(new DummyAwsAuthSchemeProvider())
        .credentialsProvider(new DummyAwsCredentialsProvider())
        .region(getBedrockRegion(featureId, Optional.of(aiSkill.getBedrockRegion())))
        .overrideConfiguration(config -> setProxyHeaders(config, featureId))
        // Built by the Bedrock client, so closing that client closes its threads and pool too.
        .httpClientBuilder(nettyAsyncHttpClientBuilder);
  }

  /**
   * Skips the endpoint override, the placeholder auth and the proxy headers, so requests go to the
   * standard Bedrock endpoint for the region, signed with the debug credentials. The region comes
   * straight from aiSkill, without the per-feature resolution.
   */
  public BedrockRuntimeClientBuilder configureDebugClient(
      BedrockRuntimeClientBuilder builder) {
    AiSkill aiSkill = (AiSkill) remoteRegistry.getRemoteService("aiSkill");
    ApacheHttpClient.Builder apacheHttpClientBuilder = ApacheHttpClient.builder();
    apacheHttpClientBuilder
            .socketTimeout(Duration.ofSeconds(180))
            .maxConnections(50);

    return builder
        .credentialsProvider(CopilotBridgeDebugCredentialsProvider.getDebugCredentials())
        .region(
            Region.of(aiSkill.getBedrockRegion()))
        .httpClientBuilder(apacheHttpClientBuilder);
  }

  /**
   * Same as configureDebugClient, but for the async builder with a default Netty client.
   */
  public BedrockRuntimeAsyncClientBuilder configureDebugClient(
      BedrockRuntimeAsyncClientBuilder builder) {
    // No timeout or pool limit is set here, unlike the sync debug variant.
    AiSkill aiSkill = (AiSkill) remoteRegistry.getRemoteService("aiSkill");
    // HTTP/1.1, the Netty client's own default, which the Bedrock client would otherwise change.
    NettyNioAsyncHttpClient.Builder nettyAsyncHttpClientBuilder = NettyNioAsyncHttpClient.builder().protocol(Protocol.HTTP1_1);

    return builder
        .credentialsProvider(CopilotBridgeDebugCredentialsProvider.getDebugCredentials())
        .region(
            Region.of(aiSkill.getBedrockRegion()))
        .httpClientBuilder(nettyAsyncHttpClientBuilder);
  }

  /**
   * The JWT is requested for the aiSkill service with {"system"} and the AI skill type. The region
   * header always carries the aiSkill region, which can differ from the client region picked by
   * getBedrockRegion.
   */
  private void setProxyHeaders(ClientOverrideConfiguration.Builder config, String featureId) {
    AiSkill aiSkill = (AiSkill) remoteRegistry.getRemoteService("aiSkill");
    Map<String, List<String>> headers =
        ImmutableMap.of(
            "Authorization",
            Arrays.asList(
                "Bearer "
                    + jwtSupplier.getJwt(
                        remoteRegistry.getRemoteService("aiSkill"),
                        new String[] {"system"},
                        IaType.AI_SKILL)),
            BEDROCK_REGION_HEADER_KEY,
            Arrays.asList(aiSkill.getBedrockRegion()),
            TALSATRA_FEATURE_HEADER_KEY,
            Arrays.asList(StringUtils.isBlank(featureId) ? NOT_CONFIGURED : featureId));
    config.headers(headers);
  }

  /**
   * True only for the dataFabricInsights feature id while the DFI_USES_HAIKU toggle is off; any
   * other id, null included, gives false without consulting the toggle.
   */
  private boolean isDfiAndClaudeInstant(String featureId) {
    return DFI_FEATURE_ID.equals(featureId) && !featureToggleClient.isFeatureEnabled(DFI_USES_HAIKU);
  }

  private Region getBedrockRegion(String featureId, Optional<String> fallbackRegion) {
    // The configured default region comes first, with the aiSkill region as its fallback, and
    // Optional.of throws NullPointerException if that default is null. In the dataFabricInsights
    // case, this default is passed in turn as the fallback to the insights-specific lookup; every
    // other feature uses the default as is.
    Optional<String> resolvedDefaultRegion = Optional.of(configuration.getDefaultCopilotChosenRegion(fallbackRegion));
    String bedrockRegion = isDfiAndClaudeInstant(featureId) ?
        configuration.getDataFabricInsightsCopilotChosenRegion(resolvedDefaultRegion) :
        resolvedDefaultRegion.get();
    // The guard avoids building the message string when trace logging is off.
    if (LOG.isTraceEnabled()) {
      LOG.trace("Bedrock region for feature=" + featureId + " resolved to "
          + bedrockRegion);
    }
    return Region.of(bedrockRegion);
  }

  // Placeholder credential classes, required for the creation of a valid AWS Bedrock Client.
  private static final class DummyAwsCredentialsProvider implements AwsCredentialsProvider {

    /**
     * Returns a new pair of fixed placeholder strings on each call; with the no-auth scheme
     * selected below, they are not used to sign requests.
     */
    @Override
    public AwsCredentials resolveCredentials() {
      return new DummyAwsCredentials();
    }
  }

  private static final class DummyAwsCredentials implements AwsCredentials {

    @Override
    public String accessKeyId() {
      return "accessKeyId";
    }

    @Override
    public String secretAccessKey() {
      return "secretAccessKey";
    }
  }

  /**
   * Resolves every operation to the SDK's no-auth scheme alone, so requests go out unsigned and
   * authorization rests on the bearer header set in setProxyHeaders.
   */
  private static final class DummyAwsAuthSchemeProvider
      implements BedrockRuntimeAuthSchemeProvider {

    @Override
    public List<AuthSchemeOption> resolveAuthScheme(
        BedrockRuntimeAuthSchemeParams bedrockRuntimeAuthSchemeParams) {
      DefaultNoAuthAuthScheme authScheme = new DefaultNoAuthAuthScheme();
      AuthSchemeOption schemeOption = AuthSchemeOption.builder()
          .schemeId(authScheme.schemeId()).build();
      return new ArrayList<>(Arrays.asList(schemeOption));
    }
  }
}
