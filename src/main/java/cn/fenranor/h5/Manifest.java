/*
 * Exposes the app's custom permission name as a string constant.
 */
package cn.fenranor.h5;

public final class Manifest {
  public static final class permission {
    public static final String h5="getui.permission.GetuiService.cn.fenranor.h5";
  }
}
