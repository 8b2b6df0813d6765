/*
 * Holds the custom JPush message permission name as a string constant.
 */
package com.sytero.kuaidi.view;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.sytero.kuaidi.view.permission.JPUSH_MESSAGE";
  }
}
