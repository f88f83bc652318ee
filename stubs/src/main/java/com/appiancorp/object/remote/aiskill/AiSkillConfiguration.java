// Stand-in for the host platform's AI skill configuration: the region comes from -DaiSkill.bedrockRegion.
package com.appiancorp.object.remote.aiskill;

public class AiSkillConfiguration {
  public String getBedrockRegion() {
    return new AiSkill().getBedrockRegion();
  }
}
