// Stand-in for the missing com.neusoft layout engine (outside code that cannot be had).
package com.neusoft.html.context;

import com.neusoft.paint.FontPaint;

import java.util.HashMap;
import java.util.Map;

/** Page parameters (width and height as Float) and the paint that text is measured with. */
public class LayoutContext {
    private final Map<String, Parameter> parameters = new HashMap<String, Parameter>();
    private final FontPaint paint = new FontPaint();

    public void setParameter(String name, Object value) {
        parameters.put(name, new Parameter(value));
    }

    public Parameter getParameter(String name) {
        return parameters.get(name);
    }

    public FontPaint getPaint() {
        return paint;
    }
}
