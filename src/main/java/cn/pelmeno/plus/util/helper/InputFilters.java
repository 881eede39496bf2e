/*
 * Installs input filters on an EditText that block spaces and cap the text length.
 */
package cn.pelmeno.plus.util.helper;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import cn.a.a.a.ResourceHelper;

public class InputFilters extends ResourceHelper {

  // 禁止输入空格
  public static void applyInputFilters(EditText editText, int length) {
    // This replaces any filters the field already had. If inserted text contains a space, all of
    // it is dropped, so pasting "ab c" adds nothing; returning null accepts the text unchanged.
    editText.setFilters(new InputFilter[]{
        new InputFilter() {
          @Override
          public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
              int dstart, int dend) {
            if (source.toString().contains(" ")) {
              return "";
            }
            return null;
          }
        }, new InputFilter.LengthFilter(length)
    });
  }
}
