package model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.mathview.Caret;

/**
 * The lines of a worksheet, the current one and the scroll offset. Stored as JSON:
 * {"count":n,"selected":i,"shifty":y,"items":["line",...]}.
 */
public class MathHistory {
    private final List<Caret> items = new ArrayList<>();
    private int index;
    private float offsetY;

    public MathHistory() {
    }

    public MathHistory(String text) {
        loadText(text);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int size() {
        return items.size();
    }

    public List getItems() {
        return items;
    }

    /** The current line. */
    public Caret getCaret() {
        return items.get(index);
    }

    /** Sets the current line's text; with selectEnd the caret goes to its end. */
    public void setText(String text, boolean selectEnd) {
        Caret caret = getCaret();
        caret.setText(text);
        if (selectEnd) {
            caret.setStart(text.length());
            caret.setEnd(text.length());
        }
    }

    /** All lines, one per text line. */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (Caret caret : items) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(caret.getText());
        }
        return sb.toString();
    }

    /** Appends a line and makes it current. */
    public void addEntry(String text) {
        items.add(new Caret(text));
        index = items.size() - 1;
    }

    /** The current line stays current while it exists; after the last one goes the line above is. */
    public void removeAt(int i) {
        items.remove(i);
        if (i < items.size()) {
            items.get(i).setChanged(true);
        }
        if (index > i || index >= items.size()) {
            index = Math.max(index - 1, 0);
        }
    }

    public void moveItem(int from, int to) {
        items.add(to, items.remove(from));
        // The chain of states no longer holds from the upper of the two lines on.
        items.get(Math.min(from, to)).setChanged(true);
        if (index == from) {
            index = to;
        } else if (from < index && to >= index) {
            index--;
        } else if (from > index && to <= index) {
            index++;
        }
    }

    public void loadJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONArray lines = object.getJSONArray("items");
        items.clear();
        for (int i = 0; i < lines.length(); i++) {
            items.add(new Caret(lines.getString(i)));
        }
        index = object.optInt("selected", items.size() - 1);
        offsetY = (float) object.optDouble("shifty", 0);
    }

    /** One line per text line; a null text gives one empty line. */
    public void loadText(String text) {
        items.clear();
        for (String line : (text == null ? "" : text).split("\r?\n", -1)) {
            items.add(new Caret(line));
        }
        index = items.size() - 1;
    }

    public String toJson() throws JSONException {
        JSONArray lines = new JSONArray();
        for (Caret caret : items) {
            lines.put(caret.getText());
        }
        JSONObject object = new JSONObject();
        object.put("count", items.size());
        object.put("selected", index);
        object.put("shifty", offsetY);
        object.put("items", lines);
        return object.toString();
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
