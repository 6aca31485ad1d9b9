package xml;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stack over the child elements of one element, in document order. Text, comments and processing
 * instructions between them are skipped.
 */
public class RStack {
    /**
     * The element whose children are stacked.
     */
    final Element element;

    private final ArrayList<Element> children = new ArrayList<Element>();

    private int position = 0;

    public RStack(Element element) {
        this.element = element;
        for (Node node = element.getFirstChild(); node != null; node = node
                .getNextSibling()) {
            if (node instanceof Element)
                children.add((Element) node);
        }
    }

    /**
     * Returns the next child element without consuming it, or null when none is left.
     */
    public Element peekElement() {
        if (isEmptyElement())
            return null;
        return children.get(position);
    }

    /**
     * Consumes and returns the next child element, or null when none is left.
     */
    public Element popElement() {
        Element next = peekElement();
        if (next != null)
            position++;
        return next;
    }

    public boolean isEmptyElement() {
        return position >= children.size();
    }
}
