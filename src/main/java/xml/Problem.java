/*
 * Maps a "problem" XML element to a bean of thirteen string properties and writes it back out. Six
 * properties are attributes (width, height, name, author, level, difficult). Seven are child
 * elements (control, pattern, pattern2, pattern3, hint, answer, comment), read in that order from
 * an RStack. The File, URI, URL, stream, InputSource and Reader overloads parse a DOM Document
 * through UJAXP and then use the Element path, which ends in init. makeElement builds DOM nodes,
 * and the makeTextElement overloads write the same markup as text; both leave out null properties.
 * The static isMatch methods test whether an element has the expected shape, and isMatchHungry
 * also pops it from a stack.
 */
package xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every property is a String, so the copy constructor behind clone can share the same references
 * safely, because Java strings are immutable. A null property means "absent": it is neither
 * written as an attribute or child element nor copied as anything but null.
 */
public class Problem implements java.io.Serializable, Cloneable {
    /**
     * width of problem.
     */
    private String width_;
    /**
     * height of problem.
     */
    private String height_;
    /**
     * value of name attribute.
     */
    private String name_;
    /**
     * value of author attribute.
     */
    private String author_;
    /**
     * value of level attribute.
     */
    private String level_;
    /**
     * value of difficult attribute.
     */
    private String difficult_;
    /**
     * value of control.
     */
    private String control_;
    /**
     * value of pattern.
     */
    private String pattern_;
    /**
     * value of pattern2.
     */
    private String pattern2_;
    /**
     * value of pattern3.
     */
    private String pattern3_;
    /**
     * value of hint.
     */
    private String hint_;
    /**
     * value of answer.
     */
    private String answer_;
    /**
     * value of comment.
     */
    private String comment_;

    /**
     * Default constructor
     */
    public Problem() {
        // Only width and height start as empty strings; the other eleven fields stay null. A
        // default instance therefore serializes as <problem width="" height=""></problem>, with
        // both attributes present but empty and no children.
        this.width_ = "";
        this.height_ = "";
    }

    /**
     * Copies all thirteen properties from parent through setup(Problem); a null parent throws
     * NullPointerException on the first getter call.
     */
    public Problem(Problem parent) {
        this.setup(parent);
    }

    /**
     * Reads the element currently on top of the stack and removes it, so the caller's stack moves
     * past this problem element.
     */
    public Problem(RStack rstack) {
        this.setup(rstack);
    }

    /**
     * Only the root element of the document is read; anything outside it is ignored.
     */
    public Problem(Document document) {
        this.setup(document.getDocumentElement());
    }

    public Problem(Element element) {
        this.setup(element);
    }

    /**
     * Element-Constructor
     * 
     * @param file
     *                File Object
     */
    public Problem(File file) throws IOException, SAXException,
            ParserConfigurationException {
        this.setup(file);
    }

    /**
     * Element-Constructor
     * 
     * @param uri
     *                URI String
     */
    public Problem(String uri) throws IOException, SAXException,
            ParserConfigurationException {
        this.setup(uri);
    }

    /**
     * Element-Constructor
     * 
     * @param url
     *                URL Object
     */
    public Problem(URL url) throws IOException, SAXException,
            ParserConfigurationException {
        this.setup(url);
    }

    /**
     * Element-Constructor
     * 
     * @param is
     *                InputStream Class
     */
    public Problem(InputStream is) throws IOException, SAXException,
            ParserConfigurationException {
        this.setup(is);
    }

    /**
     * Element-Constructor
     * 
     * @param is
     *                InputSource Class
     */
    public Problem(InputSource is) throws IOException, SAXException,
            ParserConfigurationException {
        this.setup(is);
    }

    /**
     * Element-Constructor
     * 
     * @param in
     *                Reader
     */
    public Problem(Reader in) throws IOException, SAXException,
            ParserConfigurationException {
        this.setup(in);
    }

    /**
     * Overwrites every property of this instance, nulls included, so afterwards this object
     * reports exactly the same presence and absence as parent.
     */
    public void setup(Problem parent) {
        this.setWidth(parent.getWidth());
        this.setHeight(parent.getHeight());
        this.setName(parent.getName());
        this.setAuthor(parent.getAuthor());
        this.setLevel(parent.getLevel());
        this.setDifficult(parent.getDifficult());
        this.setControl(parent.getControl());
        this.setPattern(parent.getPattern());
        this.setPattern2(parent.getPattern2());
        this.setPattern3(parent.getPattern3());
        this.setHint(parent.getHint());
        this.setAnswer(parent.getAnswer());
        this.setComment(parent.getComment());
    }

    public void setup(Document document) {
        this.setup(document.getDocumentElement());
    }

    /**
     * Re-reading an element replaces all thirteen fields, because init assigns each one whether or
     * not the element carries it.
     */
    public void setup(Element element) {
        this.init(element);
    }

    /**
     * Consumes the next element of the stack and reads it.
     * 
     * @param rstack
     *                RStack Class
     */
    public void setup(RStack rstack) {
        // Because the element is popped, a caller can first test it with isMatch (which only
        // peeks) and then call this method to consume it and advance to the next sibling on the
        // same stack.
        this.init(rstack.popElement());
    }

    /**
     * main init method.
     * 
     * @param element
     */
    private void init(Element element) {
        // The stack is built over this element so the child-element reads below can consume its
        // content in sequence. The attribute reads query the element directly and do not depend on
        // the stack.
        RStack rstack = new RStack(element);

        this.setWidth(URelaxer.getAttributePropertyAsString(element, "width"));
        this.setHeight(URelaxer.getAttributePropertyAsString(element, "height"));
        this.setName(URelaxer.getAttributePropertyAsString(element, "name"));
        this
                .setAuthor(URelaxer
                        .getAttributePropertyAsString(element, "author"));
        this.setLevel(URelaxer.getAttributePropertyAsString(element, "level"));
        this.setDifficult(URelaxer.getAttributePropertyAsString(element,
                "difficult"));

        // Child reads share one stack and run in the same order that makeElement and
        // makeTextElement emit these children and that isMatch expects them. The fields are
        // assigned directly instead of through the setters, with the same effect because the
        // setters are plain assignments.
        this.control_ = URelaxer.getElementPropertyAsStringByStack(rstack,
                "control");
        this.pattern_ = URelaxer.getElementPropertyAsStringByStack(rstack,
                "pattern");
        this.pattern2_ = URelaxer.getElementPropertyAsStringByStack(rstack,
                "pattern2");
        this.pattern3_ = URelaxer.getElementPropertyAsStringByStack(rstack,
                "pattern3");
        this.hint_ = URelaxer.getElementPropertyAsStringByStack(rstack, "hint");
        this.answer_ = URelaxer
                .getElementPropertyAsStringByStack(rstack, "answer");
        this.comment_ = URelaxer.getElementPropertyAsStringByStack(rstack,
                "comment");

    }

    /**
     * Builds the copy with the copy constructor instead of super.clone, so no
     * CloneNotSupportedException can arise. The result is an independent Problem whose fields
     * refer to the same strings.
     */
    public Object clone() {
        Problem clone = new Problem(this);
        return clone;
    }

    /**
     * Building Element.
     * 
     * @param parent
     *                Node Class
     */
    public void makeElement(Node parent) {
        // A DOM Document returns null from getOwnerDocument, so a Document parent (as makeDocument
        // passes) is used as the factory itself. Any other node supplies its owner document, which
        // is needed to create the new element.
        Document document;
        if (parent instanceof Document)
            document = (Document) parent;
        else
            document = parent.getOwnerDocument();

        // The new element is filled completely before it is attached: attributes first, then
        // children in fixed order. Each part is guarded only by a null check, so an empty string
        // still produces an empty attribute or an empty child element.
        Element currentNode = document.createElement("problem");
        if (this.width_ != null)
            URelaxer.setAttributePropertyByString(currentNode, "width",
                    this.width_);
        if (this.height_ != null)
            URelaxer.setAttributePropertyByString(currentNode, "height",
                    this.height_);
        if (this.name_ != null)
            URelaxer.setAttributePropertyByString(currentNode, "name",
                    this.name_);
        if (this.author_ != null)
            URelaxer.setAttributePropertyByString(currentNode, "author",
                    this.author_);
        if (this.level_ != null)
            URelaxer.setAttributePropertyByString(currentNode, "level",
                    this.level_);
        if (this.difficult_ != null)
            URelaxer.setAttributePropertyByString(currentNode, "difficult",
                    this.difficult_);
        if (this.control_ != null)
            URelaxer.setElementPropertyByString(currentNode, "control",
                    this.control_);
        if (this.pattern_ != null)
            URelaxer.setElementPropertyByString(currentNode, "pattern",
                    this.pattern_);
        if (this.pattern2_ != null)
            URelaxer.setElementPropertyByString(currentNode, "pattern2",
                    this.pattern2_);
        if (this.pattern3_ != null)
            URelaxer.setElementPropertyByString(currentNode, "pattern3",
                    this.pattern3_);
        if (this.hint_ != null)
            URelaxer.setElementPropertyByString(currentNode, "hint", this.hint_);
        if (this.answer_ != null)
            URelaxer.setElementPropertyByString(currentNode, "answer",
                    this.answer_);
        if (this.comment_ != null)
            URelaxer.setElementPropertyByString(currentNode, "comment",
                    this.comment_);

        // The finished element becomes the last child of parent; passing a Document makes it the
        // root, which a Document allows only once.
        parent.appendChild(currentNode);
    }

    /**
     * Methods for reading file.
     * 
     * @param file
     *                File class
     */
    public void setup(File file) throws IOException, SAXException,
            ParserConfigurationException {
        // Converts the file to a URL and reuses the URL overload, so files and URLs are parsed the
        // same way.
        setup(file.toURL());
    }

    public void setup(String uri) throws IOException, SAXException,
            ParserConfigurationException {
        // The URI string is passed to UJAXP for parsing. As in every parsing overload, if parsing
        // throws, the exception propagates before setup(Document) runs, so this instance keeps its
        // previous values.
        setup(UJAXP.getDocument(uri, 0));
    }

    public void setup(URL url) throws IOException, SAXException,
            ParserConfigurationException {
        // Parses the whole resource into a DOM tree, then reads its root element through
        // setup(Document).
        Document document = UJAXP.getDocument(url, 0);
        setup(document);
    }

    public void setup(InputStream is) throws IOException, SAXException,
            ParserConfigurationException {
        // The stream is consumed by the parser; the caller still owns it, since nothing here
        // closes it.
        Document document = UJAXP.getDocument(is, 0);
        setup(document);
    }

    public void setup(InputSource is) throws IOException, SAXException,
            ParserConfigurationException {
        // An InputSource can carry a character stream, byte stream or system id; UJAXP decides how
        // to read it.
        Document document = UJAXP.getDocument(is, 0);
        setup(document);
    }

    public void setup(Reader in) throws IOException, SAXException,
            ParserConfigurationException {
        // Character input is parsed as-is, so any encoding declaration in the text has no effect
        // on how the characters were already decoded by the Reader.
        Document document = UJAXP.getDocument(in, 0);
        setup(document);
    }

    /**
     * make Document.
     */
    public Document makeDocument() throws ParserConfigurationException {
        // Starts from an empty document; makeElement sees a Document parent and appends the
        // problem element as its root.
        Document document = UJAXP.makeDocument();
        this.makeElement(document);
        return document;
    }

    /**
     * Getter function (property:width_) of width.
     * 
     * @return value
     */
    public final String getWidth() {
        return this.width_;
    }

    /**
     * Setter function (property:width_) of width.
     * 
     * @param value
     *                value of width_
     */
    public final void setWidth(String value) {
        // Setters accept null, which removes the property from all serialized output instead of
        // writing an empty value.
        this.width_ = value;
    }

    /**
     * Getter function (property:height_) of height.
     * 
     * @return value
     */
    public final String getHeight() {
        return this.height_;
    }

    /**
     * Setter function (property:height_) of height.
     * 
     * @param value
     *                value of height_
     */
    public final void setHeight(String value) {
        this.height_ = value;
    }

    public final String getName() {
        return this.name_;
    }

    public final void setName(String value) {
        this.name_ = value;
    }

    public final String getAuthor() {
        return this.author_;
    }

    public final void setAuthor(String value) {
        this.author_ = value;
    }

    public final String getLevel() {
        return this.level_;
    }

    public final void setLevel(String value) {
        this.level_ = value;
    }

    public final String getDifficult() {
        return this.difficult_;
    }

    public final void setDifficult(String value) {
        this.difficult_ = value;
    }

    public final String getControl() {
        return this.control_;
    }

    public final void setControl(String value) {
        this.control_ = value;
    }

    public final String getPattern() {
        return this.pattern_;
    }

    public final void setPattern(String value) {
        this.pattern_ = value;
    }

    public final String getPattern2() {
        return this.pattern2_;
    }

    public final void setPattern2(String value) {
        this.pattern2_ = value;
    }

    public final String getPattern3() {
        return this.pattern3_;
    }

    public final void setPattern3(String value) {
        this.pattern3_ = value;
    }

    public final String getHint() {
        return this.hint_;
    }

    public final void setHint(String value) {
        this.hint_ = value;
    }

    public final String getAnswer() {
        return this.answer_;
    }

    public final void setAnswer(String value) {
        this.answer_ = value;
    }

    public final String getComment() {
        return this.comment_;
    }

    public final void setComment(String value) {
        this.comment_ = value;
    }

    /**
     * Returns only the element markup built by makeTextElement; no XML declaration or prolog is
     * added here.
     */
    public String makeTextDocument() {
        StringBuffer xml = new StringBuffer();
        this.makeTextElement(xml);
        return new String(xml);
    }

    /**
     * StringBuffer-Original-Engine
     */
    public void makeTextElement(StringBuffer xml) {
        // Attribute values are escaped with escapeAttrQuot because they are written between double
        // quotes. Each value first passes through getString, the same conversion the AsString
        // getters use.
        xml.append("<problem");
        if (this.width_ != null) {
            xml.append(" width=\"");
            xml
                    .append(URelaxer.escapeAttrQuot(URelaxer
                            .getString(this.getWidth())));
            xml.append("\"");
        }
        if (this.height_ != null) {
            xml.append(" height=\"");
            xml.append(URelaxer.escapeAttrQuot(URelaxer
                    .getString(this.getHeight())));
            xml.append("\"");
        }
        if (this.name_ != null) {
            xml.append(" name=\"");
            xml.append(URelaxer.escapeAttrQuot(URelaxer.getString(this
                    .getName())));
            xml.append("\"");
        }
        if (this.author_ != null) {
            xml.append(" author=\"");
            xml.append(URelaxer.escapeAttrQuot(URelaxer.getString(this
                    .getAuthor())));
            xml.append("\"");
        }
        if (this.level_ != null) {
            xml.append(" level=\"");
            xml.append(URelaxer.escapeAttrQuot(URelaxer.getString(this
                    .getLevel())));
            xml.append("\"");
        }
        if (this.difficult_ != null) {
            xml.append(" difficult=\"");
            xml.append(URelaxer.escapeAttrQuot(URelaxer.getString(this
                    .getDifficult())));
            xml.append("\"");
        }
        // The start tag is always closed with ">" and a separate end tag follows, so the output is
        // never self-closing: all thirteen properties null gives <problem></problem>.
        xml.append(">");
        // Child content is escaped with escapeCharData rather than escapeAttrQuot, since it is
        // element text and not a quoted attribute value.
        if (this.control_ != null) {
            xml.append("<control>");
            xml.append(URelaxer.escapeCharData(URelaxer.getString(this
                    .getControl())));
            xml.append("</control>");
        }
        if (this.pattern_ != null) {
            xml.append("<pattern>");
            xml.append(URelaxer.escapeCharData(URelaxer.getString(this
                    .getPattern())));
            xml.append("</pattern>");
        }
        if (this.pattern2_ != null) {
            xml.append("<pattern2>");
            xml.append(URelaxer.escapeCharData(URelaxer.getString(this
                    .getPattern2())));
            xml.append("</pattern2>");
        }
        if (this.pattern3_ != null) {
            xml.append("<pattern3>");
            xml.append(URelaxer.escapeCharData(URelaxer.getString(this
                    .getPattern3())));
            xml.append("</pattern3>");
        }
        if (this.hint_ != null) {
            xml.append("<hint>");
            xml.append(URelaxer.escapeCharData(URelaxer
                    .getString(this.getHint())));
            xml.append("</hint>");
        }
        if (this.answer_ != null) {
            xml.append("<answer>");
            xml.append(URelaxer.escapeCharData(URelaxer.getString(this
                    .getAnswer())));
            xml.append("</answer>");
        }
        if (this.comment_ != null) {
            xml.append("<comment>");
            xml.append(URelaxer.escapeCharData(URelaxer.getString(this
                    .getComment())));
            xml.append("</comment>");
        }
        xml.append("</problem>");
    }

    /**
     * Writer-Original-Engine
     */
    public void makeTextElement(Writer xml) throws IOException {
        // Produces the same markup as the StringBuffer overload. An IOException from the writer
        // propagates immediately and can leave a partly written element in the output.
        xml.write("<problem");
        if (this.width_ != null) {
            xml.write(" width=\"");
            xml.write(URelaxer.escapeAttrQuot(URelaxer
                    .getString(this.getWidth())));
            xml.write("\"");
        }
        if (this.height_ != null) {
            xml.write(" height=\"");
            xml.write(URelaxer
                    .escapeAttrQuot(URelaxer.getString(this.getHeight())));
            xml.write("\"");
        }
        if (this.name_ != null) {
            xml.write(" name=\"");
            xml.write(URelaxer
                    .escapeAttrQuot(URelaxer.getString(this.getName())));
            xml.write("\"");
        }
        if (this.author_ != null) {
            xml.write(" author=\"");
            xml.write(URelaxer.escapeAttrQuot(URelaxer
                    .getString(this.getAuthor())));
            xml.write("\"");
        }
        if (this.level_ != null) {
            xml.write(" level=\"");
            xml.write(URelaxer
                    .escapeAttrQuot(URelaxer.getString(this.getLevel())));
            xml.write("\"");
        }
        if (this.difficult_ != null) {
            xml.write(" difficult=\"");
            xml.write(URelaxer.escapeAttrQuot(URelaxer
                    .getString(this.getDifficult())));
            xml.write("\"");
        }
        xml.write(">");
        if (this.control_ != null) {
            xml.write("<control>");
            xml.write(URelaxer.escapeCharData(URelaxer.getString(this
                    .getControl())));
            xml.write("</control>");
        }
        if (this.pattern_ != null) {
            xml.write("<pattern>");
            xml.write(URelaxer.escapeCharData(URelaxer.getString(this
                    .getPattern())));
            xml.write("</pattern>");
        }
        if (this.pattern2_ != null) {
            xml.write("<pattern2>");
            xml.write(URelaxer.escapeCharData(URelaxer.getString(this
                    .getPattern2())));
            xml.write("</pattern2>");
        }
        if (this.pattern3_ != null) {
            xml.write("<pattern3>");
            xml.write(URelaxer.escapeCharData(URelaxer.getString(this
                    .getPattern3())));
            xml.write("</pattern3>");
        }
        if (this.hint_ != null) {
            xml.write("<hint>");
            xml
                    .write(URelaxer.escapeCharData(URelaxer.getString(this
                            .getHint())));
            xml.write("</hint>");
        }
        if (this.answer_ != null) {
            xml.write("<answer>");
            xml.write(URelaxer.escapeCharData(URelaxer.getString(this
                    .getAnswer())));
            xml.write("</answer>");
        }
        if (this.comment_ != null) {
            xml.write("<comment>");
            xml.write(URelaxer.escapeCharData(URelaxer.getString(this
                    .getComment())));
            xml.write("</comment>");
        }
        xml.write("</problem>");
    }

    /**
     * PrintWriter-Original-Engine
     */
    public void makeTextElement(PrintWriter xml) {
        // Produces the same markup again. PrintWriter does not throw IOException; write failures
        // only set its error flag, which the caller must check with checkError.
        xml.print("<problem");
        if (this.width_ != null) {
            xml.print(" width=\"");
            xml.print(URelaxer.escapeAttrQuot(URelaxer
                    .getString(this.getWidth())));
            xml.print("\"");
        }
        if (this.height_ != null) {
            xml.print(" height=\"");
            xml.print(URelaxer
                    .escapeAttrQuot(URelaxer.getString(this.getHeight())));
            xml.print("\"");
        }
        if (this.name_ != null) {
            xml.print(" name=\"");
            xml.print(URelaxer
                    .escapeAttrQuot(URelaxer.getString(this.getName())));
            xml.print("\"");
        }
        if (this.author_ != null) {
            xml.print(" author=\"");
            xml.print(URelaxer.escapeAttrQuot(URelaxer
                    .getString(this.getAuthor())));
            xml.print("\"");
        }
        if (this.level_ != null) {
            xml.print(" level=\"");
            xml.print(URelaxer
                    .escapeAttrQuot(URelaxer.getString(this.getLevel())));
            xml.print("\"");
        }
        if (this.difficult_ != null) {
            xml.print(" difficult=\"");
            xml.print(URelaxer.escapeAttrQuot(URelaxer
                    .getString(this.getDifficult())));
            xml.print("\"");
        }
        xml.print(">");
        if (this.control_ != null) {
            xml.print("<control>");
            xml.print(URelaxer.escapeCharData(URelaxer.getString(this
                    .getControl())));
            xml.print("</control>");
        }
        if (this.pattern_ != null) {
            xml.print("<pattern>");
            xml.print(URelaxer.escapeCharData(URelaxer.getString(this
                    .getPattern())));
            xml.print("</pattern>");
        }
        if (this.pattern2_ != null) {
            xml.print("<pattern2>");
            xml.print(URelaxer.escapeCharData(URelaxer.getString(this
                    .getPattern2())));
            xml.print("</pattern2>");
        }
        if (this.pattern3_ != null) {
            xml.print("<pattern3>");
            xml.print(URelaxer.escapeCharData(URelaxer.getString(this
                    .getPattern3())));
            xml.print("</pattern3>");
        }
        if (this.hint_ != null) {
            xml.print("<hint>");
            xml
                    .print(URelaxer.escapeCharData(URelaxer.getString(this
                            .getHint())));
            xml.print("</hint>");
        }
        if (this.answer_ != null) {
            xml.print("<answer>");
            xml.print(URelaxer.escapeCharData(URelaxer.getString(this
                    .getAnswer())));
            xml.print("</answer>");
        }
        if (this.comment_ != null) {
            xml.print("<comment>");
            xml.print(URelaxer.escapeCharData(URelaxer.getString(this
                    .getComment())));
            xml.print("</comment>");
        }
        xml.print("</problem>");
    }

    /**
     * Writes nothing for this class; all of its attributes are emitted inside makeTextElement.
     */
    public void makeTextAttribute(StringBuffer xml) {
    }

    /**
     * Writes nothing; the Writer overload of makeTextElement emits every attribute itself.
     */
    public void makeTextAttribute(Writer xml) throws IOException {
    }

    /**
     * Writes nothing; the PrintWriter overload of makeTextElement emits every attribute itself.
     */
    public void makeTextAttribute(PrintWriter xml) {
    }

    /**
     * Each AsString getter returns its property through URelaxer.getString, the same conversion
     * the text writers apply before escaping.
     */
    public String getWidthAsString() {
        return URelaxer.getString(this.getWidth());
    }

    public String getHeightAsString() {
        return URelaxer.getString(this.getHeight());
    }

    public String getNameAsString() {
        return URelaxer.getString(this.getName());
    }

    public String getAuthorAsString() {
        return URelaxer.getString(this.getAuthor());
    }

    public String getLevelAsString() {
        return URelaxer.getString(this.getLevel());
    }

    public String getDifficultAsString() {
        return URelaxer.getString(this.getDifficult());
    }

    public String getControlAsString() {
        return URelaxer.getString(this.getControl());
    }

    public String getPatternAsString() {
        return URelaxer.getString(this.getPattern());
    }

    public String getPattern2AsString() {
        return URelaxer.getString(this.getPattern2());
    }

    public String getPattern3AsString() {
        return URelaxer.getString(this.getPattern3());
    }

    public String getHintAsString() {
        return URelaxer.getString(this.getHint());
    }

    public String getAnswerAsString() {
        return URelaxer.getString(this.getAnswer());
    }

    public String getCommentAsString() {
        return URelaxer.getString(this.getComment());
    }

    /**
     * Each ByString setter stores the string unchanged through the plain setter, so it behaves
     * exactly like setWidth and the others, null included.
     */
    public void setWidthByString(String string) {
        this.setWidth(string);
    }

    public void setHeightByString(String string) {
        this.setHeight(string);
    }

    public void setNameByString(String string) {
        this.setName(string);
    }

    public void setAuthorByString(String string) {
        this.setAuthor(string);
    }

    public void setLevelByString(String string) {
        this.setLevel(string);
    }

    public void setDifficultByString(String string) {
        this.setDifficult(string);
    }

    public void setControlByString(String string) {
        this.setControl(string);
    }

    public void setPatternByString(String string) {
        this.setPattern(string);
    }

    public void setPattern2ByString(String string) {
        this.setPattern2(string);
    }

    public void setPattern3ByString(String string) {
        this.setPattern3(string);
    }

    public void setHintByString(String string) {
        this.setHint(string);
    }

    public void setAnswerByString(String string) {
        this.setAnswer(string);
    }

    public void setCommentByString(String string) {
        this.setComment(string);
    }

    /**
     * The XML text serves as the string form. If generating it throws anything, the result falls
     * back to Object.toString, the class name and hash code.
     */
    public String toString() {
        try {
            return this.makeTextDocument();
        } catch (Exception e) {
            return super.toString();
        }
    }

    /**
     * Deciding the relationship between element-object and this-class. <br>
     * 
     * @param element
     *                Element-Object
     */
    public static boolean isMatch(Element element) {
        // An element with any other name fails at once, before its attributes or children are
        // inspected.
        if (!URelaxer.isTargetElement(element, "problem"))
            return false;

        // A fresh stack over the candidate element is consumed while checking, so the caller's
        // element and any outer stack are left untouched.
        RStack rstack = new RStack(element);
        // The do-while(false) body runs exactly once and contains no break, so it acts as a plain
        // block.
        do {
            // Only width and height are required attributes here; name, author, level and
            // difficult are not checked, so their presence or absence does not affect the match.
            if (!URelaxer.hasAttributeHungry(rstack, "width"))
                return false;
            if (!URelaxer.hasAttributeHungry(rstack, "height"))
                return false;
            // Each optional child is popped only when it is the next element, and the checks run
            // in the fixed order control, pattern, pattern2, pattern3, hint, answer, comment, so
            // every child may appear at most once and only in that order.
            if ((element = rstack.peekElement()) != null
                    && URelaxer.isTargetElement(element, "control"))
                rstack.popElement();
            if ((element = rstack.peekElement()) != null
                    && URelaxer.isTargetElement(element, "pattern"))
                rstack.popElement();
            if ((element = rstack.peekElement()) != null
                    && URelaxer.isTargetElement(element, "pattern2"))
                rstack.popElement();
            if ((element = rstack.peekElement()) != null
                    && URelaxer.isTargetElement(element, "pattern3"))
                rstack.popElement();
            if ((element = rstack.peekElement()) != null
                    && URelaxer.isTargetElement(element, "hint"))
                rstack.popElement();
            if ((element = rstack.peekElement()) != null
                    && URelaxer.isTargetElement(element, "answer"))
                rstack.popElement();
            if ((element = rstack.peekElement()) != null
                    && URelaxer.isTargetElement(element, "comment"))
                rstack.popElement();
        } while (false);
        // The match fails if any element is left on the stack. For example, children control,
        // hint, pattern: control is popped, the pattern check sees hint and skips it, hint is
        // popped, and pattern is left over, so the result is false.
        if (!rstack.isEmptyElement())
            return false;
        return true;
    }

    /**
     * Deciding the relationship between element-object and this-class. <br>
     * 
     * @param rstack
     *                RStack Class
     */
    public static boolean isMatch(RStack rstack) {
        // Peeks without popping; an empty stack yields null and therefore false, and the stack is
        // never changed.
        Element element = rstack.peekElement();
        if (element == null)
            return false;
        return isMatch(element);
    }

    /**
     * Deciding the relationship between element-object and this-class. <br>
     * This method has a feature of consuming rstack. <br>
     * 
     * @param rstack
     *                RStack Class
     */
    public static boolean isMatchHungry(RStack rstack) {
        // The element is popped only on a match, so after a false result the stack is unchanged
        // and the caller can test the same element against another class.
        Element element = rstack.peekElement();
        if (element == null)
            return false;
        if (isMatch(element)) {
            rstack.popElement();
            return true;
        }
        return false;
    }

}
