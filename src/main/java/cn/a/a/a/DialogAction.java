/*
 * Tells an OnButtonClickListener which of the two dialog buttons was pressed.
 */
package cn.a.a.a;

/**
 * The button of a Dialog that was clicked.
 */
public enum DialogAction {
  POSITIVE,
  NEGATIVE
}
