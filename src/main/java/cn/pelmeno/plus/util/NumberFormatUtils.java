/*
 * Number-to-text helpers for display, plus the helpers inherited from BaseUtils, such as isEmpty.
 */
package cn.pelmeno.plus.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import cn.a.a.a.BaseUtils;

public class NumberFormatUtils extends BaseUtils{

  /**
   * The pattern "0.00" always gives two decimals, for example 1.5f becomes "1.50".
   */
  public static String formatFloat(float number) {
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    return decimalFormat.format(number);
  }

  /**
   * Parses through double and removes trailing zeros without scientific notation: "2.50" becomes
   * "2.5" and "100.0" becomes "100". Text that is not a number throws NumberFormatException.
   */
  public static String stripTrailingZeros(String source) {
    double value = Double.parseDouble(source);
    BigDecimal stripZero = BigDecimal.valueOf(value).stripTrailingZeros();
    return stripZero.toPlainString();
  }

  public static String formatMoney(BigDecimal money) {
    DecimalFormat decimalFormat = new DecimalFormat("0.00");
    return decimalFormat.format(money);
  }
}
