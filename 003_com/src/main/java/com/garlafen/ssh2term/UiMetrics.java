/*
 * Fixed layout values shared by the dialogs: gap sizes in pixels and shared Insets instances. Each
 * Insets getter returns the same static object on every call, so a caller that changes its fields
 * changes them for all other callers.
 */
package com.garlafen.ssh2term;

import java.awt.Insets;

// Fixed gaps and insets used for laying out the dialogs.
public final class UiMetrics {

  private static final Insets zeroInsets = new Insets(0, 0, 0, 0);

  private static final Insets paddingInsets = new Insets(4, 4, 4, 4);

  private static final Insets titledInsets = new Insets(23, 4, 4, 4);

  public static int getLargeGap() {
    return 30;
  }

  public static int getMediumGap() {
    return 20;
  }

  public static int getSmallGap() {
    return 10;
  }

  public static int getFieldGap() {
    return 20;
  }

  public static Insets getTitledInsets() {
    return titledInsets;
  }

  public static int getDialogWidth() {
    return 48;
  }

  public static Insets getZeroInsets() {
    return zeroInsets;
  }

  public static int getLabelHeight() {
    return 19;
  }

  public static Insets getPaddingInsets() {
    return paddingInsets;
  }

}
