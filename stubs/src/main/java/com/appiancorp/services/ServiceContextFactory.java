// Stand-in for the host platform's factory of service contexts.
package com.appiancorp.services;

import com.appiancorp.suiteapi.common.ServiceContext;

public final class ServiceContextFactory {

  private static final ServiceContext ADMINISTRATOR = new ServiceContext();

  private ServiceContextFactory() {
  }

  public static ServiceContext getAdministratorServiceContext() {
    return ADMINISTRATOR;
  }
}
