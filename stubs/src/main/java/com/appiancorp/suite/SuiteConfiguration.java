// Stand-in for the host platform's suite configuration: the AE home is the folder named by -Dae.home, default ./ae-home.
package com.appiancorp.suite;

import java.io.File;

public class SuiteConfiguration {
  public File getAeHome() {
    return new File(System.getProperty("ae.home", "ae-home")).getAbsoluteFile();
  }
}
