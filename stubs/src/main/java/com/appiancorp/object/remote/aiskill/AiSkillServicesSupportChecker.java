// Stand-in for the host platform's check that AI skill services are available.
package com.appiancorp.object.remote.aiskill;

public interface AiSkillServicesSupportChecker {
  boolean areAiSkillServicesSupported();
}
