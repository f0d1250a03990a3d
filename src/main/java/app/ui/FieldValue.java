/*
 * Holds one form value of one of four kinds: boolean, text, single select or multi select. The
 * constructor used picks the kind, and it stays fixed for the object's life. isEmpty, bindTo and
 * toDisplayString each switch on the kind, so each reads only the matching field. bindTo writes
 * the value into a statement's "value" parameter and checks isEmpty first to decide when to bind
 * NULL.
 */
package app.ui;

import android.text.TextUtils;

import com.evleno.crm.model.CrmSelectOption;

import java.util.ArrayList;

public final class FieldValue {
    private static final int TYPE_BOOLEAN = 1;
    private static final int TYPE_TEXT = 2;
    private static final int TYPE_SINGLE_SELECT = 3;
    private static final int TYPE_MULTI_SELECT = 4;

    // decides which of the value fields below is in use
    private final int type;
    public boolean enabled;
    public String text;
    public boolean booleanValue;
    public CrmSelectOption option;
    public ArrayList<CrmSelectOption> options;

    /**
     * Setup shared by every public constructor; enabled starts false for all kinds.
     */
    private FieldValue(int type) {
        this.type = type;
        this.booleanValue = false;
        this.enabled = false;
    }

    public FieldValue(boolean value) {
        this(TYPE_BOOLEAN);
        this.booleanValue = value;
    }

    public FieldValue(String value) {
        this(TYPE_TEXT);
        this.text = value;
    }

    public FieldValue(CrmSelectOption option) {
        this(TYPE_SINGLE_SELECT);
        this.option = option;
    }

    public FieldValue(ArrayList<CrmSelectOption> options) {
        this(TYPE_MULTI_SELECT);
        this.options = options;
    }

    /**
     * Callers pass one of the TYPE_ constants, and a mismatch throws with both numbers in the
     * message. For example, a text value checked against 4 reports required type 4 and current
     * type 2.
     */
    public final void checkType(int requiredType) {
        if (this.type != requiredType) {
            throw new RuntimeException("This method is not available for this type. "
                    + "Required type: " + requiredType + " , "
                    + "Current Type: " + type);
        }
    }

    public final boolean isEmpty() {
        switch (type) {
            case TYPE_BOOLEAN:
                // A false boolean counts as empty, so FieldValue(false).bindTo binds NULL rather
                // than 0.
                return !booleanValue;
            case TYPE_TEXT:
                return TextUtils.isEmpty(text);
            case TYPE_SINGLE_SELECT:
                return option == null;
            case TYPE_MULTI_SELECT:
                return options == null || options.isEmpty();
            default:
                Logger.error(getClass().getSimpleName(), "Unknown type here: " + type);
                return true;
        }
    }

    public final void bindTo(StatementBinder binder) {
        // Empty values of every kind bind NULL and return here, so the cases below only see
        // non-empty values; a single select that reaches them always has a non-null option.
        if (isEmpty()) {
            binder.statement.bindNull(binder.indexOf("value"));
            return;
        }

        switch (type) {
            case TYPE_BOOLEAN:
                binder.statement.bindLong(binder.indexOf("value"), booleanValue ? 1 : 0);
                break;
            case TYPE_TEXT:
                if (text != null) {
                    binder.statement.bindString(binder.indexOf("value"), text);
                } else {
                    binder.statement.bindNull(binder.indexOf("value"));
                }
                break;
            case TYPE_SINGLE_SELECT:
                final String code = option.value;
                if (code != null) {
                    binder.statement.bindString(binder.indexOf("value"), code);
                } else {
                    binder.statement.bindNull(binder.indexOf("value"));
                }
                break;
            case TYPE_MULTI_SELECT:
                // Multi-select options are stored as one string with a newline between each
                // option.
                final String codes = StringUtils.join(options, "\n");
                if (codes != null) {
                    binder.statement.bindString(binder.indexOf("value"), codes);
                } else {
                    binder.statement.bindNull(binder.indexOf("value"));
                }
                break;
        }
    }

    public final String toDisplayString() {
        final StringBuilder sb = new StringBuilder();

        switch (type) {
            case TYPE_BOOLEAN:
                sb.append(booleanValue ? "yes" : "no");
                break;
            case TYPE_TEXT:
                sb.append(text);
                break;
            case TYPE_SINGLE_SELECT:
                // A missing option displays as an empty string.
                if (option != null) {
                    sb.append(option.label);
                }
                break;
            case TYPE_MULTI_SELECT:
                if (options != null) {
                    int index = 0;
                    for (CrmSelectOption option : options) {
                        // Labels are separated by a bare comma, so labels A and B display as
                        // "A,B".
                        if (index++ > 0) sb.append(",");
                        sb.append(option.label);
                    }
                }
                break;
        }

        return sb.toString();
    }
}
