// Stand-in for Play Integrity's IntegrityManager: the code only creates one.
package com.google.android.play.core.integrity;

public interface IntegrityManager {
}
