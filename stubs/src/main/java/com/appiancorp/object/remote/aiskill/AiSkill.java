// Stand-in for the host platform's AI skill remote service: its region and URL come from -DaiSkill.bedrockRegion and -DaiSkill.systemToSystemUrl.
package com.appiancorp.object.remote.aiskill;

public class AiSkill {
  public String getBedrockRegion() {
    return System.getProperty("aiSkill.bedrockRegion", "us-east-1");
  }

  public String getSystemToSystemUrl() {
    return System.getProperty("aiSkill.systemToSystemUrl");
  }
}
