/*
 * Mutable profile record for a signed-in user, plus a static check of whether an activity's task
 * is running in lock task mode.
 */
package app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.util.Collection;

public final class UserAccount
{
    public String userName;
    public String firstName;
    public String lastName;
    public String email;
    public String companyName;
    public String countryCode;
    public String locale;
    public String timeZone;
    public int accessLevel;
    public Collection<SessionManager.Group> groups;
    public SessionSettings settings;

    public UserAccount()
    {

    }

    /**
     * The argument order differs from the field declarations: email comes second and accessLevel
     * comes before locale, so positional callers must follow this signature.
     */
    public UserAccount(final String userName,
                        final String email,
                        final String firstName,
                        final String lastName,
                        final String companyName,
                        final String countryCode,
                        final int accessLevel,
                        final String locale,
                        final String timeZone,
                        final SessionSettings settings,
                        final Collection<SessionManager.Group> groups)
    {
        this.userName = userName;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.companyName = companyName;
        this.countryCode = countryCode;
        this.accessLevel = accessLevel;
        this.locale = locale;
        this.timeZone = timeZone;
        this.settings = settings;
        this.groups = groups;
    }

    /**
     * On API 23 and later, any state other than LOCK_TASK_MODE_NONE counts, covering both pinned
     * and locked modes. API 21 and 22 use isInLockTaskMode, and older releases report false.
     */
    public static final boolean isLockTaskMode(Activity activity)
    {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return manager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return manager.isInLockTaskMode();
        }

        return false;
    }
}
