// Stand-in for the host platform's page of query results.
package com.appiancorp.suiteapi.common;

public class ResultPage {

  private final Object[] results;
  private final long availableItems;

  /**
   * @param results the items of this page; its runtime array type is kept, so callers can cast it
   * @param availableItems how many items exist in total, across all pages
   */
  public ResultPage(Object[] results, long availableItems) {
    this.results = results;
    this.availableItems = availableItems;
  }

  public Object[] getResults() {
    return results;
  }

  public long getAvailableItems() {
    return availableItems;
  }
}
