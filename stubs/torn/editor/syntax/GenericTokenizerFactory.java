/* Stand-in for torn.editor.syntax.GenericTokenizerFactory of the torn library (the maker's own,
   served nowhere), written from the designer's calls. */
package torn.editor.syntax;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds a GenericTokenizer from a definition in this plain XML form:
 * <pre>
 * &lt;tokenizer default-style="NormalText" case-sensitive="false"&gt;
 *   &lt;keywords style="Keyword"&gt;begin end ...&lt;/keywords&gt;      words separated by white space
 *   &lt;operators style="Operator"&gt;:= ( ) ; ...&lt;/operators&gt;
 *   &lt;span style="Comment" start="/*" end="*&#47;"/&gt;
 *   &lt;span style="Comment" start="--" end-of-line="true"/&gt;   ends with the line's '\n'
 *   &lt;numbers style="Literal"/&gt;
 * &lt;/tokenizer&gt;
 * </pre>
 */
public class GenericTokenizerFactory {

    public GenericTokenizer constructTokenizer(InputStream in) throws IOException {
        if (in == null)
            throw new IOException("No tokenizer definition");
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Bad tokenizer definition : " + e.getMessage());
        } finally {
            in.close();
        }
        if (!root.getTagName().equals("tokenizer"))
            throw new IOException("Bad tokenizer definition : root is not <tokenizer>");
        List styles = new ArrayList();
        styles.add(attribute(root, "default-style"));
        List elements = new ArrayList();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element e = (Element) n;
                elements.add(e);
                if (!styles.contains(attribute(e, "style")))
                    styles.add(attribute(e, "style"));
            }
        }
        GenericTokenizer tokenizer = new GenericTokenizer((String[]) styles.toArray(new String[0]),
                "true".equals(root.getAttribute("case-sensitive")));
        for (int i = 0; i < elements.size(); i++) {
            Element e = (Element) elements.get(i);
            String style = e.getAttribute("style");
            String[] words = e.getTextContent().trim().split("\\s+");
            if (e.getTagName().equals("keywords")) {
                tokenizer.addKeywords(style, words);
            } else if (e.getTagName().equals("operators")) {
                for (int k = 0; k < words.length; k++)
                    tokenizer.addOperator(style, words[k]);
            } else if (e.getTagName().equals("span")) {
                String end = "true".equals(e.getAttribute("end-of-line")) ? "\n" : attribute(e, "end");
                tokenizer.addSpan(style, attribute(e, "start"), end);
            } else if (e.getTagName().equals("numbers")) {
                tokenizer.setNumberStyle(style);
            } else {
                throw new IOException("Bad tokenizer definition : unknown element <" + e.getTagName() + ">");
            }
        }
        return tokenizer;
    }

    private static String attribute(Element e, String name) throws IOException {
        String value = e.getAttribute(name);
        if (value.length() == 0)
            throw new IOException("Bad tokenizer definition : <" + e.getTagName() + "> needs " + name);
        return value;
    }
}
