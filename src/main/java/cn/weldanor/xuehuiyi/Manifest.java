/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package cn.weldanor.xuehuiyi;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="cn.weldanor.xuehuiyi.permission.JPUSH_MESSAGE";
  }
}
