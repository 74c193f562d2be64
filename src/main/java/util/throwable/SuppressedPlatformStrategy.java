package util.throwable;

import kotlin.jvm.internal.Intrinsics;

public abstract class SuppressedPlatformStrategy extends kotlin.internal.PlatformImplementations {
    private boolean isSdkAtLeast(int requiredSdkVersion) {
        Integer sdkInt = SdkVersionHolder.sdkInt;
        // A null sdkInt means the version is unknown and is treated as new enough.
        return sdkInt == null || sdkInt >= requiredSdkVersion;
    }

    @Override
    public void addSuppressed(Throwable t, Throwable exception) {
        Intrinsics.checkNotNullParameter(t, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // Throwable.addSuppressed exists on Android only from API 19; older versions use the
        // superclass path.
        if (isSdkAtLeast(19)) {
            t.addSuppressed(exception);
        } else {
            super.addSuppressed(t, exception);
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
