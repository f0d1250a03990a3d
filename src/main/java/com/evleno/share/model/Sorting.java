/*
 * Four list orders, each pairing a field with a direction; key holds the field name, with a
 * leading "-" for descending, as in "-created_at". The predicates split the constants by direction
 * or by field, and inverse flips the direction while keeping the field.
 */
package com.evleno.share.model;

public enum Sorting {

    sentAtDescending("-created_at"),

    sentAtAscending("created_at"),

    lastActivityDescending("-last_activity_at"),

    lastActivityAscending("last_activity_at");

    public final String key;

    Sorting(String key)
    {
        this.key = key;
    }

    public final boolean isAscending()
    {
        return this == sentAtAscending || this == lastActivityAscending;
    }

    public final boolean isDescending()
    {
        return this == sentAtDescending || this == lastActivityDescending;
    }

    public final boolean isSortingOnDateSent()
    {
        return this == sentAtAscending || this == sentAtDescending;
    }

    public final boolean isSortingOnLastActivity()
    {
        return this == lastActivityAscending || this == lastActivityDescending;
    }

    public final Sorting inverse()
    {
        switch(this) {
            case sentAtAscending:
                return sentAtDescending;

            case sentAtDescending:
                return sentAtAscending;

            case lastActivityAscending:
                return lastActivityDescending;

            case lastActivityDescending:
                return lastActivityAscending;

            // With all four constants handled, this is reached only if a constant is added without
            // its own case.
            default:
                return lastActivityDescending;
        }
    }
}
