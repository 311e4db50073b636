/*
 * Declares the app's custom permission name as a string constant.
 */
package com.tortemex.shopping;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.tortemex.shopping.permission.JPUSH_MESSAGE";
  }
}
