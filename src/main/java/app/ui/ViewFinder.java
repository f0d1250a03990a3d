/*
 * Static view lookups that hand every call to Butter Knife's Utils. The "required" helpers throw
 * when the id is absent or the view has the wrong type. The "optional" helpers give null when the
 * id is absent. castView checks a view that was already found.
 */
package app.ui;

import android.view.View;

import butterknife.internal.Utils;

/** View lookups used by the *_ViewBinding classes; "who" names the bound field or method in errors. */
public final class ViewFinder {
  private ViewFinder() {
  }

  public static View findRequiredView(View source, int id, String who) {
    return Utils.findRequiredView(source, id, who);
  }

  public static <T> T findRequiredView(View source, int id, String who, Class<T> cls) {
    return Utils.findRequiredViewAsType(source, id, who, cls);
  }

  public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> cls) {
    return Utils.findRequiredViewAsType(source, id, who, cls);
  }

  /**
   * Goes through the required lookup, so a missing id throws instead of giving null.
   */
  public static View findView(View source, int id, String who) {
    return Utils.findRequiredView(source, id, who);
  }

  public static <T> T findView(View source, int id, String who, Class<T> cls) {
    return Utils.findRequiredViewAsType(source, id, who, cls);
  }

  public static <T> T findViewAsType(View source, int id, String who, Class<T> cls) {
    return Utils.findRequiredViewAsType(source, id, who, cls);
  }

  public static <T> T requireView(View source, int id, String who, Class<T> cls) {
    return Utils.findRequiredViewAsType(source, id, who, cls);
  }

  public static <T> T findViewOfType(View source, int id, String who, Class<T> cls) {
    return Utils.findRequiredViewAsType(source, id, who, cls);
  }

  /**
   * Plain findViewById, giving null when the id is absent, with no type check.
   */
  public static View findOptionalView(View source, int id, String who) {
    return source.findViewById(id);
  }

  /**
   * Gives null when the id is absent, but still fails on a view of the wrong type.
   */
  public static <T> T findOptionalView(View source, int id, String who, Class<T> cls) {
    return Utils.findOptionalViewAsType(source, id, who, cls);
  }

  public static <T> T findOptionalViewAsType(View source, int id, String who, Class<T> cls) {
    return Utils.findOptionalViewAsType(source, id, who, cls);
  }

  /**
   * The id and who only shape the failure message when the view is not a cls.
   */
  public static <T> T castView(View view, int id, String who, Class<T> cls) {
    return Utils.castView(view, id, who, cls);
  }
}
