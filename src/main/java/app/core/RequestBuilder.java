package app.core;

import okhttp3.FormBody;

/**
 * Adds form fields, leaving out those without a value.
 */
public class RequestBuilder {
    private final FormBody.Builder form;

    private RequestBuilder(FormBody.Builder form) {
        this.form = form;
    }

    public static RequestBuilder of(FormBody.Builder form) {
        return new RequestBuilder(form);
    }

    public RequestBuilder add(String name, String value) {
        if (value != null) {
            form.add(name, value);
        }
        return this;
    }
}
