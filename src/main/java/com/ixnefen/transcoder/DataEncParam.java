/*
 * Immutable holder of a data track's source id; PushConfig keeps a list of these.
 */
package com.ixnefen.transcoder;

/** A data track of a push config. */
public class DataEncParam {
  private final int dDatasource;

  public DataEncParam(int dDatasource) {
    this.dDatasource = dDatasource;
  }

  public int getDDatasource() {
    return dDatasource;
  }
}
