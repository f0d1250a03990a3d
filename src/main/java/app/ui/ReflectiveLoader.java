package app.ui;

/**
 * Gives the classes that the app creates by reflection, by their index: 0 the link schemes, 7 the
 * login request, 11 the encrypted preference files. The other two arguments are part of the
 * callers' lookup form and select nothing here.
 */
public final class ReflectiveLoader {
    private ReflectiveLoader() {
    }

    public static Object resolve(int index, char key, int length) throws ClassNotFoundException {
        switch (index) {
            case 0:
                return LinkSchemes.class;
            case 7:
                return Class.forName("com.evleno.login.api.LoginCall");
            case 11:
                return PreferenceStores.class;
            default:
                throw new ClassNotFoundException("No class at index " + index);
        }
    }
}
