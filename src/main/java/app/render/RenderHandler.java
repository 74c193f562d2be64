package app.render;

import java.util.Map;

/**
 * Receives a formula as MathML-like elements: a container is opened and closed around its
 * children, a token element (mi, mn, mo, mtext) comes with its text. Params hold the element's
 * attributes as strings, its source span under "span" and its copy info under "info".
 */
public interface RenderHandler {
    void start();

    void open(String name, Map params);

    void close(String name);

    void token(String name, Map params, String text);
}
