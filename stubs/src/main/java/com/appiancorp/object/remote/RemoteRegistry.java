// Stand-in for the host platform's registry of remote services.
package com.appiancorp.object.remote;

public interface RemoteRegistry {
  Object getRemoteService(String key);
}
