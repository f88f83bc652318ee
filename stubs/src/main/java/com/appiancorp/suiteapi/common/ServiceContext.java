// Stand-in for the host platform's service context; the in-memory content service has no users to act for.
package com.appiancorp.suiteapi.common;

public final class ServiceContext {
}
