/*
 * Names the two outcomes of licensing: licensed and not licensed.
 */
package app.license;

public enum LicenseResult {
    LICENSED, NOT_LICENSED
}
