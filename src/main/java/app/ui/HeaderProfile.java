package app.ui;

/**
 * A profile shown in the drawer header.
 */
public interface HeaderProfile {
    long getIdentifier();

    void setIdentifier(long identifier);
}
