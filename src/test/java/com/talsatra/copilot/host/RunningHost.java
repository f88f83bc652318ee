package com.talsatra.copilot.host;

/** The program, started once for all tests exactly as the example starts it. */
final class RunningHost {
  static final ExampleHost HOST = ExampleHost.start();

  private RunningHost() {
  }
}
