/*
 * Gson target for one streamed response chunk; the listener reads only its first choice.
 */
package com.talsatra.copilot.consumer.models;

import java.util.List;

public class CopilotResponse {
  public String id;

  public String object;
  public Long created;

  public List<CopilotResponseChoice> choices;

  public CopilotResponseUsage usage;

  public String model;
}
