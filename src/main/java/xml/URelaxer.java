package xml;

import org.w3c.dom.Element;

/**
 * Reading, writing and escaping helpers that Problem uses for its attributes and child elements.
 */
public final class URelaxer {

    private URelaxer() {
    }

    /**
     * Returns the attribute's value, or null when the element has no such attribute.
     */
    public static String getAttributePropertyAsString(Element element,
            String name) {
        if (!element.hasAttribute(name))
            return null;
        return element.getAttribute(name);
    }

    /**
     * When the next child element on the stack has the given name, consumes it and returns its
     * text ("" for an empty element). Otherwise the stack is left as it was and null is returned.
     */
    public static String getElementPropertyAsStringByStack(RStack stack,
            String name) {
        Element next = stack.peekElement();
        if (next == null || !isTargetElement(next, name))
            return null;
        stack.popElement();
        return next.getTextContent();
    }

    public static void setAttributePropertyByString(Element element,
            String name, String value) {
        element.setAttribute(name, value);
    }

    /**
     * Appends a child element holding the text.
     */
    public static void setElementPropertyByString(Element element,
            String name, String value) {
        Element child = element.getOwnerDocument().createElement(name);
        child.appendChild(element.getOwnerDocument().createTextNode(value));
        element.appendChild(child);
    }

    /**
     * Escapes text for an attribute value inside double quotes.
     */
    public static String escapeAttrQuot(String string) {
        return escapeCharData(string).replace("\"", "&quot;");
    }

    /**
     * Escapes text for element content.
     */
    public static String escapeCharData(String string) {
        return string.replace("&", "&amp;").replace("<", "&lt;").replace(">",
                "&gt;");
    }

    /**
     * The value as text; null gives "".
     */
    public static String getString(String value) {
        return (value == null) ? "" : value;
    }

    /**
     * Compares the element's local name, or its tag name when it has none, with name.
     */
    public static boolean isTargetElement(Element element, String name) {
        String elementName = element.getLocalName();
        if (elementName == null)
            elementName = element.getTagName();
        return elementName.equals(name);
    }

    /**
     * True when the element the stack was made on has the attribute.
     */
    public static boolean hasAttributeHungry(RStack stack, String name) {
        return stack.element.hasAttribute(name);
    }
}
