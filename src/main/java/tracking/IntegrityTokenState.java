package tracking;

/**
 * An integrity token request: its token (null until there is one), its status and when it was made.
 */
public class IntegrityTokenState {
    public final String token;
    public final String status;
    public final long timeMillis;

    public IntegrityTokenState(String token, String status, long timeMillis) {
        this.token = token;
        this.status = status;
        this.timeMillis = timeMillis;
    }
}
