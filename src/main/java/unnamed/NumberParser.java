/*
 * Static helpers that turn text, or a TextView's text, into numbers, giving a default or null when
 * it is empty or unreadable. Each text version first tries the Java parser, which accepts plain
 * forms such as 1.5 or -3. It then falls back to a NumberFormat, by default the one for the
 * current locale, for forms such as 1,5 or 1,234. The TextView and default-format overloads
 * forward to the full versions, a null TextView giving the default or null.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.ParseException;

public class NumberParser {
    public static double parseDouble(CharSequence text, double defaultValue) {
        return parseDouble(text, NumberFormat.getNumberInstance(), defaultValue);
    }

    /**
     * Null or empty text gives defaultValue. NumberFormat.parse reads from the start and may stop
     * early, so "12abc" yields 12, while text it cannot begin on falls through to defaultValue.
     * Double.parseDouble also accepts NaN and Infinity.
     */
    public static double parseDouble(CharSequence text, NumberFormat numberFormat, double defaultValue) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return Double.parseDouble(text.toString());
            } catch (NumberFormatException e) {
                Number number = null;

                try {
                    number = numberFormat.parse(text.toString());
                } catch (ParseException e1) {

                }

                // Any Number other than Double is widened with doubleValue.
                if (number instanceof Double) {
                    return (Double) number;
                } else if (number != null) {
                    return number.doubleValue();
                }
            }
        }

        return defaultValue;
    }

    public static float parseFloat(TextView v, float defaultValue) {
        return parseFloat(v, NumberFormat.getNumberInstance(), defaultValue);
    }

    public static float parseFloat(TextView v, NumberFormat numberFormat, float defaultValue) {
        return v != null ? parseFloat(v.getText(), numberFormat, defaultValue) : defaultValue;
    }

    public static float parseFloat(CharSequence text, float defaultValue) {
        return parseFloat(text, NumberFormat.getNumberInstance(), defaultValue);
    }

    /**
     * Same steps as parseDouble but with float results; a Long from the fallback goes through
     * floatValue, which rounds values beyond float precision.
     */
    public static float parseFloat(CharSequence text, NumberFormat numberFormat, float defaultValue) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return Float.parseFloat(text.toString());
            } catch (NumberFormatException e) {
                Number number = null;

                try {
                    number = numberFormat.parse(text.toString());
                } catch (ParseException e1) {

                }

                if (number instanceof Float) {
                    return (Float) number;
                } else if (number != null) {
                    return number.floatValue();
                }
            }
        }

        return defaultValue;
    }

    public static Float parseFloatOrNull(TextView v) {
        return v == null ? null : parseFloatOrNull(v.getText());
    }

    public static Float parseFloatOrNull(CharSequence text) {
        return parseFloatOrNull(text, NumberFormat.getNumberInstance());
    }

    /**
     * Returns null instead of a default. When the NumberFormat also fails, the second
     * Float.parseFloat attempt throws again and result stays null.
     */
    public static Float parseFloatOrNull(CharSequence text, NumberFormat numberFormat) {
        Float result = null;
        if (!TextUtils.isEmpty(text)) {
            Number number = null;
            try {
                return Float.parseFloat(text.toString());
            } catch (NumberFormatException e) {
            }
            try {
                number = numberFormat.parse(text.toString());
            } catch (ParseException e) {

            }

            try {
                if (number instanceof Float) {
                    result = (Float) number;
                } else if (number == null) {
                    result = Float.parseFloat(text.toString());
                } else {
                    result = number.floatValue();
                }
            } catch (NumberFormatException e) {

            }
        }

        return result;
    }

    /**
     * Only Long.parseLong is tried here, with no NumberFormat fallback, so grouped text like 1,234
     * gives defaultValue.
     */
    public static long parseLong(CharSequence text, long defaultValue) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return Long.parseLong(text.toString());
            } catch (NumberFormatException e) {
            }
        }

        return defaultValue;
    }

    public static int parseInt(TextView v, int defaultValue) {
        return v != null ? parseInt(v.getText(), defaultValue) : defaultValue;
    }

    public static int parseInt(CharSequence text, int defaultValue) {
        return parseInt(text, NumberFormat.getIntegerInstance(), defaultValue);
    }

    /**
     * The default integer format parses only up to a decimal separator, so "1.7" gives 1. Fallback
     * values outside int range are cut by intValue: "3000000000" becomes -1294967296.
     */
    public static int parseInt(CharSequence text, NumberFormat numberFormat, int defaultValue) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return Integer.parseInt(text.toString());
            } catch (NumberFormatException e) {
                Number number = null;

                try {
                    number = numberFormat.parse(text.toString());
                } catch (ParseException e1) {
                    return defaultValue;
                }

                if (number instanceof Integer) {
                    return (Integer) number;
                } else if (number != null) {
                    return number.intValue();
                }
            }
        }

        return defaultValue;
    }

    public static Integer parseInteger(TextView v) {
        return v == null ? null : parseInteger(v.getText());
    }

    public static Integer parseInteger(CharSequence text) {
        return parseInteger(text, NumberFormat.getIntegerInstance());
    }

    /**
     * Same conversion rules as parseInt, including the intValue narrowing, but null stands in for
     * the default.
     */
    public static Integer parseInteger(CharSequence text, NumberFormat numberFormat) {
        Integer result = null;

        if (!TextUtils.isEmpty(text)) {
            try {
                result = Integer.parseInt(text.toString());
            } catch (NumberFormatException e) {
                Number number = null;

                try {
                    number = numberFormat.parse(text.toString());
                } catch (ParseException e1) {
                    return result;
                }

                if (number instanceof Integer) {
                    result = (Integer) number;
                } else if (number != null) {
                    result = number.intValue();
                }
            }
        }

        return result;
    }
}
