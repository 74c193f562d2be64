package app.render;

import java.util.Map;

/**
 * Passes render events on as flat callbacks: an opening element comes with null text, a closing
 * one as "/" + name, a token with its text.
 */
public class CallbackHandler implements RenderHandler {
    public interface Callback {
        void onStart();

        void onEvent(String name, Map params, String text);
    }

    private final Callback callback;

    public CallbackHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        callback.onStart();
    }

    @Override
    public void open(String name, Map params) {
        callback.onEvent(name, params, null);
    }

    @Override
    public void close(String name) {
        callback.onEvent("/" + name, null, null);
    }

    @Override
    public void token(String name, Map params, String text) {
        callback.onEvent(name, params, text == null ? "" : text);
    }
}
