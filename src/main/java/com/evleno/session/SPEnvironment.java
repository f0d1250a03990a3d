/*
 * Turns an environment name typed by the user into an immutable-looking value object (only the
 * display name can change) that carries a numeric type, the host part, a domain suffix and a base
 * address, and can be sent between Android components as a Parcelable. parseWithFallback is the
 * only public way to build one; it splits the input at a one-character separator and picks the
 * type by matching the part after it. The getters then build addresses, keys and labels from those
 * fields. Every string constant is produced at run time by decodeString from a static table that
 * the static initializer fills first.
 */
package com.evleno.session;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import app.ui.TextHelper;

public class SPEnvironment implements Parcelable
{
    private final int type;
    private final String host;
    private String displayName;
    private final String url;
    private final String suffix;

    private SPEnvironment(int type, String host, String url, String suffix)
    {
        this.type = type;
        this.host = host;
        this.displayName = null;
        this.url = url;
        this.suffix = suffix;
    }

    /**
     * Same as parseWithFallback with no fallback.
     */
    public static SPEnvironment parse(String stringEnv)
    {
            return parseWithFallback(stringEnv, null);
    }

    /**
     * Returns null for empty input. Two special inputs are first rewritten with the fallback,
     * either to the fallback alone or to the fallback, the separator and the second special value,
     * so the second one then parses as type 2.
     */
    public static SPEnvironment parseWithFallback(String stringEnv, String fallBack)
    {
        if(TextHelper.isEmpty(stringEnv))
        {
            return null;
        }
        else if(decodeString(0, (char) 16388, 10).intern().equalsIgnoreCase(stringEnv))
        {
            stringEnv = fallBack;
        }
        else if(decodeString(10, (char) 0, 7).intern().equalsIgnoreCase(stringEnv))
        {
            stringEnv = fallBack + decodeString(17, (char) 0, 1).intern() + decodeString(10, (char) 0, 7).intern();
        }

        // Lowercased with a fixed locale so matching does not depend on the device language.
        stringEnv = stringEnv.toLowerCase(Locale.ENGLISH);
        String domain = null;
        // Splits only at the first separator and only when it is not the last character. If the
        // input ends in the separator, no split happens and the whole string, separator included,
        // becomes the host; a separator at index 0 leaves an empty host.
        int typeIndex = stringEnv.indexOf(decodeString(17, (char) 0, 1).intern());
        if(typeIndex >= 0 && (typeIndex < stringEnv.length() - 1))
        {
            domain = stringEnv.substring(typeIndex + 1);
            stringEnv = stringEnv.substring(0, typeIndex);
        }

        // The first three suffixes must match exactly; anything else is tried against a pattern
        // before falling through to type 1.
        if(!TextHelper.isEmpty(domain))
        {
            if(decodeString(10, (char) 0, 7).intern().equals(domain))
            {
                return new SPEnvironment(2, stringEnv, decodeString(18, (char) 0, 19).intern(), domain);
            }
            else if(decodeString(37, (char) 0, 3).intern().equals(domain))
            {
                return new SPEnvironment(4, stringEnv, decodeString(40, (char) 34943, 15).intern(), domain);
            }
            else if(decodeString(55, (char) 0, 6).intern().equals(domain))
            {
                return new SPEnvironment(7, stringEnv, decodeString(61, (char) 0, 18).intern(), domain);
            }
            else if(domain.matches(decodeString(79, (char) 0, 38).intern()))
            {
                // For pattern matches, the suffix is the domain up to the first occurrence of a
                // marker, or the whole domain when the marker is absent. The URL is that suffix,
                // the separator and a fixed tail.
                int cutIndex = domain.indexOf(decodeString(117, (char) 51425, 23).intern());
                String env = cutIndex < 0? domain : domain.substring(0, cutIndex);
                return new SPEnvironment(5, stringEnv, env + decodeString(17, (char) 0, 1).intern() + decodeString(140, (char) 64613, 22).intern(), env);
            }
        }

        // Inputs without a recognised suffix all become type 1 with an empty suffix, so toString
        // and getKey return just the host.
        return new SPEnvironment(1, stringEnv, decodeString(162, (char) 43418, 11).intern(), "");
    }

    public int getType()
    {
        return type;
    }

    public String getHost()
    {
        return host;
    }

    public String getDisplayName()
    {
        // Falls back to the host when no display name is set or it is empty.
        return TextHelper.isEmpty(displayName)? getHost() : displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    String getSuffix()
    {
        return suffix;
    }

    public String getUrl()
    {
        return url;
    }

    public String getRoot()
    {
        // Type 1 returns the same value that parseWithFallback replaces with the fallback; other
        // types return their suffix.
        switch (type)
        {
            case 1:
            {
                return decodeString(0, (char) 16388, 10).intern();
            }
            default:
            {
                return suffix;
            }
        }
    }

    public String getProtocol()
    {
        // Only types 1 and 2 have a protocol; every other type gets an empty string.
        switch (type)
        {
            case 1:
            {
                return decodeString(173, (char) 0, 85).intern();
            }
            case 2:
            {
                return decodeString(258, (char) 0, 85).intern();
            }
            default:
            {
                return "";
            }
        }
    }

    public String getLabel()
    {
        // As with getProtocol, only types 1 and 2 have a label.
        switch (type)
        {
            case 1:
            {
                return decodeString(343, (char) 0, 19).intern();
            }
            case 2:
            {
                final String label = decodeString(362, (char) 0, 19).intern();

                return label;
            }
            default:
            {
                return "";
            }
        }
    }

    public String getBaseAddress()
    {
        return decodeString(381, (char) 0, 12).intern() + url + decodeString(393, (char) 9280, 4).intern();
    }

    /**
     * System property holding the API's base URL, e.g. "http://127.0.0.1:8080/api/". Tests and the
     * start point it at the stub server; without it the environment's own address is used.
     */
    public static final String BASE_URL_PROPERTY = "evleno.baseUrl";

    /** The API's base URL, ending in "/". */
    public String getBaseUrl()
    {
        String setting = System.getProperty(BASE_URL_PROPERTY);
        String base = TextHelper.isEmpty(setting)? getBaseAddress() : setting;
        return base.endsWith("/")? base : base + "/";
    }

    /** The base URL for the user; it is the same for every user of the environment. */
    public String getBaseUrl(String userEmail)
    {
        // The email is ignored.
        return getBaseUrl();
    }

    /** The web domain under which organisations have their subdomains. */
    public String getDomain()
    {
        String setting = System.getProperty(BASE_URL_PROPERTY);
        if(TextHelper.isEmpty(setting))
        {
            return url;
        }
        java.net.URI uri = java.net.URI.create(setting);
        return uri.getPort() < 0? uri.getHost() : uri.getHost() + ":" + uri.getPort();
    }

    /** Names the environment in file names: the organisation, and its suffix when it has one. */
    public String getKey()
    {
        return TextHelper.isEmpty(suffix)? host : host + "-" + suffix;
    }

    public String buildUrlFor(String stringToUrl)
    {
        // Throws NullPointerException for a null name. The name is lowercased and placed in front
        // of the separator and the URL.
        return decodeString(397, (char) 6881, 8).intern() + stringToUrl.toLowerCase(Locale.ENGLISH) + decodeString(17, (char) 0, 1).intern() + url;
    }

    public String buildPathFor(String stringToUrl)
    {
        // Same address as buildUrlFor followed by a fixed path.
        return decodeString(397, (char) 6881, 8).intern() + stringToUrl.toLowerCase(Locale.ENGLISH) + decodeString(17, (char) 0, 1).intern() + url + decodeString(405, (char) 0, 8).intern();
    }

    @Override
    public String toString()
    {
        if(TextHelper.isEmpty(this.suffix))
        {
            return host;
        }
        else
        {
            // Uses the parse separator rather than the "-" of getKey.
            return host + decodeString(17, (char) 0, 1).intern() + suffix;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj) return true;
        if((obj == null) || (getClass() != obj.getClass())) return false;

        final SPEnvironment that = (SPEnvironment) obj;

        // Display names are compared through getDisplayName. An environment with no display name
        // therefore equals one whose display name is its own host, and hashCode uses the same
        // getter to stay consistent.
        return  (this.getType() == that.getType()) &&
                TextHelper.contentEquals(this.getHost(), that.getHost()) &&
                TextHelper.contentEquals(this.getDisplayName(), that.getDisplayName()) &&
                TextHelper.contentEquals(this.getUrl(), that.getUrl()) &&
                TextHelper.contentEquals(this.getSuffix(), that.getSuffix());
    }

    @Override
    public int hashCode()
    {
        int result = this.getType();
        result = 31 * result + (this.getHost() != null ? this.getHost().hashCode() : 0);
        result = 31 * result + this.getDisplayName().hashCode();
        result = 31 * result + this.getUrl().hashCode();
        result = 31 * result + (this.getSuffix() != null ? this.getSuffix().hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order here must match the read order of the Parcel constructor below.
        // displayName is written raw, so an unset name stays unset after the round trip.
        dest.writeInt(this.type);
        dest.writeString(this.host);
        dest.writeString(this.displayName);
        dest.writeString(this.url);
        dest.writeString(this.suffix);
    }

    private static char[] keyTable;
    private static long keySeed;
    private static int opCounter = 0;
    private static int opState = 1;

    // The decoding table has to be ready before any string is decoded
    static
    {
        initStatics();
    }

    /**
     * Each output character is the table character at keyStart plus its index, XORed with the low
     * 16 bits of index times keySeed and with keyCont. Callers intern the result so repeated calls
     * share one instance.
     */
    private static String decodeString( int keyStart, char keyCont, int length )
    {
            char[] chars;
            opCounter = (( opState ) + ( 65 )) % 128;
            if( ( opState + 65 ) % 2 == 0 )
            {
                    chars = new char[length];
            }
            else
            {
                    chars = new char[length];
            }

            int keyIndex = 0;

            while( keyIndex < length )
            {
                    opState = (( opCounter ) + ( 79 )) % 128;
                    chars[keyIndex] = (char) (keyTable[keyStart + keyIndex] ^ ((int) (keyIndex * keySeed)) ^ keyCont);
                    keyIndex += 1;
            }

            return new String( chars );
    }

    /**
     * Runs from the static initializer; the table and seed must be set before any decodeString
     * call.
     */
    static void initStatics()
    {
            keySeed = 2325451516122355351L;
            keyTable = new char[] {
            };
    }

    /**
     * Lets Android rebuild an environment from a Parcel through the private constructor.
     */
    public static final Creator<SPEnvironment> CREATOR = new Creator<SPEnvironment>() {
        public SPEnvironment createFromParcel(Parcel in) {
            return new SPEnvironment(in);
        }

        public SPEnvironment[] newArray(int size) {
            return new SPEnvironment[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them; any reordering would shift every
     * field.
     */
    private SPEnvironment(Parcel in) {
        this.type = in.readInt();
        this.host = in.readString();
        this.displayName = in.readString();
        this.url = in.readString();
        this.suffix = in.readString();
    }



}
