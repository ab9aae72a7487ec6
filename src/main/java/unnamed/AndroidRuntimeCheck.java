package unnamed;

abstract class AndroidRuntimeCheck {
    /**
     * Both lookups run once at class initialization.
     */
    private static final Class MEMORY_CLASS = loadClassOrNull("libcore.io.Memory");
    /**
     * Robolectric on the classpath makes isAndroidRuntime false even when Memory loads.
     */
    private static final boolean ROBOLECTRIC_PRESENT = loadClassOrNull(
            "org.robolectric.Robolectric") != null;

    // Returns null when the class cannot be loaded.
    private static Class loadClassOrNull(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
    }

    static Class getMemoryClass() {
        return MEMORY_CLASS;
    }

    /**
     * True when libcore.io.Memory is available and Robolectric is not present.
     */
    static boolean isAndroidRuntime() {
        return MEMORY_CLASS != null && !ROBOLECTRIC_PRESENT;
    }
}
