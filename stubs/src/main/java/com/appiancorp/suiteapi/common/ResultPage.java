// Stand-in for the host platform's page of query results.
package com.appiancorp.suiteapi.common;

public class ResultPage {

  private final Object[] results;

  /** @param results the items of this page; its runtime array type is kept, so callers can cast it */
  public ResultPage(Object[] results) {
    this.results = results;
  }

  public Object[] getResults() {
    return results;
  }
}
