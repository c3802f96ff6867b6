/* Stand-in for torn.gui.form.FieldValidators of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.gui.form;

import java.math.BigDecimal;

/** Ready-made field validators; a null value passes all but notNull. */
public class FieldValidators {
    public static FieldValidator notNull() {
        return new FieldValidator() {
            public String check(Object value) {
                return value == null ? "nie mo\u017ce by\u0107 puste" : null;
            }
        };
    }

    /** The text of the value has at most max characters. */
    public static FieldValidator maxChars(final int max) {
        return new FieldValidator() {
            public String check(Object value) {
                return value != null && value.toString().length() > max ? "mo\u017ce mie\u0107 najwy\u017cej " + max + " znak\u00f3w" : null;
            }
        };
    }

    /** The number has at most max digits before the decimal point. */
    public static FieldValidator maxDigits(final int max) {
        return new FieldValidator() {
            public String check(Object value) {
                if (value == null)
                    return null;
                String digits = new BigDecimal(value.toString()).abs().toBigInteger().toString();
                return digits.length() > max ? "mo\u017ce mie\u0107 najwy\u017cej " + max + " cyfr" : null;
            }
        };
    }
}
