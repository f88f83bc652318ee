// Stand-in for the host platform's JWT supplier for remote services.
package com.appiancorp.object.remote;

import com.appiancorp.ix.analysis.index.IaType;

public interface RemoteJwtSupplier {
  String getJwt(Object service, String[] scopes, IaType type);
}
