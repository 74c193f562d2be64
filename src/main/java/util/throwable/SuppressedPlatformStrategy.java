package util.throwable;

import z7.n_2;

public abstract class SuppressedPlatformStrategy extends s7.a_2 {
    private boolean isSdkAtLeast(int requiredSdkVersion) {
        Integer sdkInt = SdkVersionHolder.sdkInt;
        // A null sdkInt means the version is unknown and is treated as new enough.
        return sdkInt == null || sdkInt >= requiredSdkVersion;
    }

    @Override
    public void a(Throwable t, Throwable exception) {
        n_2.e(t, "cause");
        n_2.e(exception, "exception");
        // Throwable.addSuppressed exists on Android only from API 19; older versions use the
        // superclass path.
        if (isSdkAtLeast(19)) {
            t.addSuppressed(exception);
        } else {
            super.a(t, exception);
        }
    }

    /**
     * Class which caches the version of the SDK if it's present. If the version field
     * can't be read then {@code sdkInt} will be {@code null} and each call will
     * assume it's on the most recent version.
     */
    private static final class SdkVersionHolder {
        public static final Integer sdkInt;

        static {
            Integer version;
            try {
                Class<?> buildClass = Class.forName("android.os.Build$VERSION");
                Object obj = buildClass.getField("SDK_INT").get(null);
                version = (obj instanceof Integer) ? (Integer) obj: null;
            } catch (Throwable e) {
                version = null;
            }
            // Zero or negative versions count as unreadable and become null.
            sdkInt = (version == null || version <= 0) ? null : version;
        }

        public static final SdkVersionHolder instance = new SdkVersionHolder();
    }
}
