package app.render;

import calc.Node;

/** Turns an expression tree into layout events for a handler. */
public interface Renderer {
    void render(Node node, RenderHandler handler);
}
