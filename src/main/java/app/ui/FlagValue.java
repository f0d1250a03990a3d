package app.ui;

/** A named flag that stands for one bit value; AppHelper.combineFlags ORs such values into a mask. */
public interface FlagValue {
    int getValue();
}
