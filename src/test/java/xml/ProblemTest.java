/*
 * Checks that a Problem keeps every field through an XML write and read, and that its element
 * matcher enforces structure. One test sets every field, including quotes, angle brackets,
 * ampersands and patterns with leading and trailing newlines, writes them to a temporary file and
 * compares the two text forms. Another reads a literal with missing attributes and children. The
 * last runs isMatch on elements parsed by root, and runs isMatchHungry on an RStack.
 */
package xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class ProblemTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Element root(String text) throws Exception {
        // Parses the text into a DOM document and returns its root element.
        return UJAXP.getDocument(new StringReader(text), 0).getDocumentElement();
    }

    @Test
    public void everyFieldSurvivesAWriteAndARead() throws Exception {
        Problem written = new Problem();
        written.setWidth("3");
        written.setHeight("2");
        written.setName("a \"quoted\" <name> & more");
        written.setAuthor("me");
        written.setLevel("4");
        written.setDifficult("120");
        written.setControl("c");
        written.setPattern("\nP . P\n. P .\n");
        written.setPattern2("\n. Q .\n. . .\n");
        written.setPattern3("\n0 2 0\n0 0 0\n");
        written.setHint("\n 2 0 3\n 0 1 0\n");
        written.setAnswer("a");
        written.setComment("x < y && y > \"z\"");
        File file = folder.newFile("p.xml");
        try (PrintWriter writer = new PrintWriter(file, "UTF-8")) {
            // The declaration is written before the element, and closing the writer at the end of
            // the try block flushes the file before it is read.
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
            written.makeTextElement(writer);
        }

        Problem read = new Problem(file);

        // Comparing the text forms checks every field at once; the explicit checks after it
        // confirm that escaped characters and pattern newlines come back unchanged.
        assertEquals(written.makeTextDocument(), read.makeTextDocument());
        assertEquals("a \"quoted\" <name> & more", read.getName());
        assertEquals("x < y && y > \"z\"", read.getComment());
        assertEquals("\nP . P\n. P .\n", read.getPattern());
        assertTrue(Problem.isMatch(written.makeDocument().getDocumentElement()));
    }

    @Test
    public void absentAttributesAndChildrenReadAsNull() throws Exception {
        // The XML comment between children is skipped, the empty pattern reads as an empty string,
        // and the absent attributes and hint read as null.
        Problem read = new Problem(new StringReader(
                "<problem width=\"2\" height=\"1\">\n  <!-- c -->\n  <pattern></pattern>\n</problem>"));
        assertEquals("2", read.getWidth());
        assertNull(read.getLevel());
        assertNull(read.getDifficult());
        assertNull(read.getControl());
        assertEquals("", read.getPattern());
        assertNull(read.getHint());
    }

    @Test
    public void isMatchChecksNameAttributesAndChildOrder() throws Exception {
        assertTrue(Problem.isMatch(root(
                "<problem width=\"1\" height=\"1\">\n <pattern>P</pattern>\n <hint>1</hint>\n</problem>")));
        // A missing width attribute, a hint placed before the pattern, and the wrong tag name each
        // fail, so attributes, child order and element name are all checked.
        assertFalse(Problem.isMatch(root("<problem height=\"1\"><pattern>P</pattern></problem>")));
        assertFalse(Problem.isMatch(root(
                "<problem width=\"1\" height=\"1\"><hint>1</hint><pattern>P</pattern></problem>")));
        assertFalse(Problem.isMatch(root("<puzzle width=\"1\" height=\"1\"/>")));

        RStack stack = new RStack(root("<list><problem width=\"1\" height=\"1\"/><other/></list>"));
        // A matching call consumes the problem element; the next call fails on the other element
        // and leaves it, so it can still be popped, after which the stack is empty.
        assertTrue(Problem.isMatchHungry(stack));
        assertFalse(Problem.isMatchHungry(stack));
        assertEquals("other", stack.popElement().getTagName());
        assertTrue(stack.isEmptyElement());
    }
}
