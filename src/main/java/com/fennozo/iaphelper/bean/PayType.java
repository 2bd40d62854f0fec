package com.fennozo.iaphelper.bean;

import java.util.List;

public enum PayType {

  BUY, SUB;

  private List<String> list;

  /**
   * @param list the skus the user already owns.
   */
  public PayType setList(List<String> list) {
    this.list = list;
    return this;
  }
}
