package app.license;

/**
 * One answer of the licensing service. version holds the status: 0x59FE licensed, 0x59FF not licensed,
 * 0x5A00 retry.
 */
public class LicenseResponse {
    public int version;
    public int responseCode;
    public String payload;
    public String signature;
    public boolean signed;
    public boolean valid;
}
