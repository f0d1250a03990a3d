package app.ui;

/**
 * The organisation's CRM service: count holds its type (0 none, 1 evleno, 2 salesforce,
 * 3 salesforce sandbox, 4 external) and enabled whether Salesforce contacts are limited to their
 * owner.
 */
public final class CrmSettings {
    public int count;
    public boolean enabled = true;
}
