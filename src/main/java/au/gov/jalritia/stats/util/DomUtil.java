/*
 * Static helpers for building, searching, editing and serialising W3C DOM documents. Parsing goes
 * through getDocumentBuilder, whose factory turns off external entities and DTD loading, and
 * createDocument wraps parse failures in StatsException. Descendant searches run a DOM traversal
 * NodeIterator with filters from the create*Filter methods. Ancestor searches climb getParentNode
 * and test the same filters, and the *WithTag variants throw StatsException when nothing matches.
 * Serialisation runs an identity Transformer into a file, Writer or stream and only logs failures;
 * XSLTTransformer chains createString, a stylesheet transform and createDocument to return a
 * freshly parsed result.
 */
package au.gov.jalritia.stats.util;

import au.gov.jalritia.stats.StatsException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Comparator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class with helper methods to aid
 * with traversing the DOM.
 *
 */
public class DomUtil
{
  /**
   * Failures in blank-document creation and in all serialisation methods are reported only through
   * this logger, not to the caller.
   */
  private static final Logger log = Logger.getLogger(DomUtil.class.getName());

  // Prevent object construction
  private DomUtil()
  {
  }

  /**
   * Builds a new factory on every call, so no builder is shared between callers. setFeature throws
   * ParserConfigurationException if the parser does not recognise a feature name, so callers get
   * that exception rather than a builder with a feature left on. The factory keeps its default of
   * not being namespace aware.
   */
  public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Keep external entities and external DTDs out of parsed documents
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // This feature name belongs to Apache-based parsers; without it a nonvalidating parser may
    // still fetch an external DTD named in a DOCTYPE.
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return factory.newDocumentBuilder();
  }

  public static Document createDocument(String namespaceURI, String qualifiedName, DocumentType doctype)
  {
    try
    {
      // The empty document only serves to reach the DOMImplementation; the returned document is a
      // different one, created with qualifiedName as its root element.
      Document doc = getDocumentBuilder().newDocument();
      return doc.getImplementation().createDocument(namespaceURI, qualifiedName, doctype);
    }
    catch(ParserConfigurationException e)
    {
      // A builder configuration failure is logged and null is returned, so callers must check for
      // null.
      log.error("error creating a blank document" + namespaceURI + " " + qualifiedName + " " + doctype);
      return null;
    }
  }

  public static Document createDocument(Reader r) throws StatsException
  {
    try
    {
      // Wrapping the Reader in an InputSource makes the parser read characters the Reader has
      // already decoded, rather than detect an encoding from bytes.
      return getDocumentBuilder().parse(new InputSource(r));
    }
    catch(ParserConfigurationException e)
    {
      throw new StatsException("Unable to create document", e);
    }
    catch(IOException e)
    {
      throw new StatsException("Unable to create document", e);
    }
    catch(SAXException e)
    {
      throw new StatsException("Unable to create document", e);
    }

  }

  /**
   * Matches any node type by getNodeName, compared case-sensitively; getFirstDecendentWithTag
   * pairs it with SHOW_ELEMENT so only elements are considered.
   */
  public static NodeFilter createNodeNameFilter(final String nodeName)
  {
    return new NodeFilter()
    {
      public short acceptNode(Node n)
      {
        return n.getNodeName().equals(nodeName) ? NodeFilter.FILTER_ACCEPT : NodeFilter.FILTER_REJECT;
      }
    };
  }

  public static NodeFilter createElementNameFilter(final String elementName)
  {
    return new NodeFilter()
    {
      public short acceptNode(Node n)
      {
        // The type check comes before the cast so text, comment and Document nodes are rejected
        // rather than failing the cast; getFirstMatchingAncestor relies on this because its climb
        // ends at the Document node.
        if(n.getNodeType() != Node.ELEMENT_NODE) return NodeFilter.FILTER_REJECT;
        Element ele = (Element) n;
        return ele.getTagName().equals(elementName) ? NodeFilter.FILTER_ACCEPT : NodeFilter.FILTER_REJECT;
      }
    };
  }


  public static NodeFilter createElementFilter(final String elementName, final String attributeName, final String attributeValue)
  {
    return new NodeFilter()
    {
      public short acceptNode(Node n)
      {
        if(n.getNodeType() != Node.ELEMENT_NODE) return NodeFilter.FILTER_REJECT;

        Element ele = (Element) n;
        // getAttribute yields an empty string for a missing attribute, so an element without
        // attributeName matches only when attributeValue is empty.
        return ele.getTagName().equals(elementName) && ele.getAttribute(attributeName).equals(attributeValue) ? NodeFilter.FILTER_ACCEPT : NodeFilter.FILTER_REJECT;
      }
    };
  }

  public static NodeFilter createElementFilter(final String elementName, final String attributeName, final String attributeValue, final String attribute2Name,
          final String attribute2Value)
  {
    return new NodeFilter()
    {
      public short acceptNode(Node n)
      {
        if(n.getNodeType() != Node.ELEMENT_NODE) return NodeFilter.FILTER_REJECT;

        Element ele = (Element) n;
        // Each test rejects early, so the tag and both attribute pairs must all match for
        // acceptance; a missing attribute compares as empty, as in the three-argument version.
        if(!ele.getTagName().equals(elementName)) return NodeFilter.FILTER_REJECT;
        if(!ele.getAttribute(attributeName).equals(attributeValue)) return NodeFilter.FILTER_REJECT;
        if(!ele.getAttribute(attribute2Name).equals(attribute2Value)) return NodeFilter.FILTER_REJECT;

        return NodeFilter.FILTER_ACCEPT;
      }
    };
  }



  /**
   * Returns the first matching Element decendent of <B>root</B> or <B>null</B>, if no match can be found.
   */
  public static Element getFirstMatchingDecendent(Node root, NodeFilter filter)
  {
    // whatToShow limits the iterator to elements, so the cast to Element holds whenever the filter
    // accepts.
    return(Element) getFirstMatchingDecendent(root, NodeFilter.SHOW_ELEMENT, filter);
  }

  /**
   * Returns the first matching Node decendent of <B>root</B> or <B>null</B>, if no match can be found.
   */
  public static Node getFirstMatchingDecendent(Node root, int whatToShow, NodeFilter filter)
  {
    if(root == null) return null;
    // root must have an owner document (a Document node has none), and that document must support
    // DOM traversal for the cast. A node iterator visits root itself first, so root can be the
    // result, and it treats FILTER_REJECT like FILTER_SKIP, so descendants of rejected nodes are
    // still searched in document order.
    NodeIterator iter = ((DocumentTraversal) root.getOwnerDocument()).createNodeIterator(root, whatToShow, filter, false);
    Node n = iter.nextNode();
    // Only the first match is needed, so the iterator is detached at once; entity references are
    // not expanded because the last argument is false.
    iter.detach();
    return n;
  }


  /**
   * Returns the Element with the name <b>elementName </b> if it is contained within the doc which is rooted at <b>root </b>.
   * <P>
   * If there is no such Element, then StatsException is thrown.
   *
   * @throws StatsException if no Element can be found.
   */
  public static Element getFirstDecendentWithTag(Node root, String elementName) throws StatsException
  {
    // Element-only traversal with the name filter makes the match case-sensitive, and root itself
    // can be the result.
    Element e = getFirstMatchingDecendent(root, createNodeNameFilter(elementName));
    if(e == null) throw new StatsException("Element with name '" + elementName + "' not found.");
    return e;
  }


  /**
   * Returns the first Element with the name <b>elementName </b>, and atribute/value pair <b>attributeName/attributeValue</b>, if it can be found in the doc rooted at <b>root </b>.
   * <P>
   * If there is no such Element, then StatsException is thrown.
   *
   * @throws StatsException if no Element can be found.
   */
  public static Element getFirstDecendentWithTagAndAttr(Node root, String elementName, String attributeName, String attributeValue) throws StatsException
  {
    // The search order matches getFirstDecendentWithTag: root first, then descendants in document
    // order.
    Element e = getFirstMatchingDecendent(root, createElementFilter(elementName, attributeName, attributeValue));
    if(e == null) throw new StatsException("Element with name '" + elementName + "' and attribute '" + attributeName + "'='" + attributeValue + "' not found.");
    return e;
  }

  /**
   * Returns the first direct child Element of <b>parentEl</b> whose tag name equals <b>tagName</b>, ignoring case.
   * Returns <b>null</b> if <b>parentEl</b> is null.
   * <P>
   * If there is no such Element, then StatsException is thrown.
   *
   */
  public static Element getFirstChildElementByName(Element parentEl, String tagName) throws StatsException
  {
    Element thisEl = null;
    Node thisNode = null;

    if(parentEl == null) return null;

    // Walks sibling links of parentEl only, skipping text and comment nodes; grandchildren are
    // never examined.
    for(thisNode = parentEl.getFirstChild(); thisNode != null; thisNode = thisNode.getNextSibling())
    {
      if(thisNode instanceof Element)
      {
        thisEl = (Element) thisNode;
        if(thisEl.getTagName().equalsIgnoreCase(tagName)) return thisEl;
      }
    }

    throw new StatsException("Child Element with name '" + tagName + "' not found.");
  }

  public static Node getFirstMatchingAncestor(Node node, NodeFilter filter)
  {
    // Starts at the parent, so node itself never matches, and climbs up to the Document node.
    // filter.acceptNode is called directly, so the filter must handle non-element nodes without
    // failing.
    for(Node ancestor = node.getParentNode(); ancestor != null; ancestor = ancestor.getParentNode())
    {
      if(filter.acceptNode(ancestor) == NodeFilter.FILTER_ACCEPT) return ancestor;
    }
    return null;
  }

  public static Element getFirstAncestorWithTag(Node node, String elementName) throws StatsException
  {
    // The cast holds because createElementNameFilter accepts only elements.
    Element e = (Element) getFirstMatchingAncestor(node, createElementNameFilter(elementName));
    if(e == null) throw new StatsException("Ancestor Element with name '" + elementName + "' not found.");
    return e;
  }

  public static Element getFirstAncestorWithTagAndAttr(Node node, String elementName, String attributeName, String attributeValue) throws StatsException
  {
    Element e = (Element) getFirstMatchingAncestor(node, createElementFilter(elementName, attributeName, attributeValue));
    if(e == null) throw new StatsException("Ancestor Element with name '" + elementName + "' and attribute '" + attributeName + "'='" + attributeValue + "' not found.");
    return e;
  }


  /**
   * Returns the trimmed value of the first non-blank Text child of <b>node</b>,
   * falling back to the first non-blank CDATA child.
   */
  public static String getText(Node node)
  {
    String returnValue = null;
    // A null node yields an empty string rather than null.
    if(node == null) return "";

    returnValue = getTextChild(node);
    // CDATA is consulted only when no non-blank Text child exists, and both helpers return an
    // empty string when nothing is found, so the result is never null. Example: children '  '
    // (text) and ' 42 ' (CDATA) give '42'.
    if(StringUtils.isBlank(returnValue)) returnValue = getCDataChild(node);
    return returnValue;
  }

  /**
   * Returns the VALUE of the first Text child found in the CHILDNODES of <B>node</B>.
   */
  private static String getTextChild(Node node)
  {
    return getChildValue(node, Node.TEXT_NODE);
  }

  /**
   * Returns the VALUE of the first CDATA child found in the CHILDNODES of <B>node</B>.
   */
  private static String getCDataChild(Node node)
  {
    return getChildValue(node, Node.CDATA_SECTION_NODE);
  }

  /**
   * Returns the trimmed VALUE of the first non-blank child of type <B>nodeType</B> found in the CHILDNODES of <B>node</B>.
   */
  private static String getChildValue(Node node, short nodeType)
  {
    NodeList children = node.getChildNodes();
    for(int j = 0; j < children.getLength(); j++)
    {
      Node child = children.item(j);
      if(child.getNodeType() == nodeType)
      {
        // The cast to Text also covers CDATA sections, which are Text nodes in DOM. Only the first
        // non-blank match counts; later ones are ignored.
        String ret = ((Text) child).getNodeValue().trim();
        if(ret.length() > 0) return ret;
      }
    }

    return "";
  }

  /**
   * Replaces the Text children of <B>node</B> with a Text node holding <B>value</B>
   */
  public static void setTextChild(Node node, String value)
  {
    setChildValue(node, Node.TEXT_NODE, value);
  }

  /**
   * Replaces the CDATA children of <B>node</B> with a Text node holding <B>value</B>
   */
  public static void setCDataChild(Node node, String value)
  {
    // A null value leaves existing CDATA children in place, whereas setTextChild with null still
    // removes the Text children and appends nothing.
    if(value == null) return;
    setChildValue(node, Node.CDATA_SECTION_NODE, value);
  }

  /**
   * Removes the children of type <B>nodeType</B> from <B>node</B> and appends a Text node holding <B>value</B>
   */
  private static void setChildValue(Node node, short nodeType, String value)
  {
    if(node == null) return;
    if(node.hasChildNodes())
    {
      NodeList nl = node.getChildNodes();
      for(int i = 0; i < nl.getLength(); i++)
      {
        Node n = nl.item(i);
        if(n.getNodeType() == nodeType)
        {
          // getChildNodes is live, so removing a child shifts the rest left; stepping i back stops
          // the next sibling from being skipped. Example: for [text, elem, text], index 0 is
          // removed, i returns to 0 and finds elem, then the last text is found at index 1.
          node.removeChild(n);
          i--;
        }
      }
    }
    if(value != null)
    {
      // The new node is appended after the remaining children, so its position relative to other
      // content can change.
      node.appendChild(node.getOwnerDocument().createTextNode(value));
    }
  }


  public static String getAncestorAttribute(Element ele, String attribute)
  {
    // An attribute that is present but empty also makes the search climb. Non-element ancestors
    // such as the Document are skipped, and the result is empty when no element up the chain has a
    // non-empty value.
    String ret = ele.getAttribute(attribute);
    Node n = ele;
    while(ret.length() == 0 && null != (n = n.getParentNode()))
    {
      if(n.getNodeType() == Node.ELEMENT_NODE)
      {
        ele = (Element) n;
        ret = ele.getAttribute(attribute);
      }

    }

    return ret;
  }

  /**
   * Takes <b>doc</b> and outputs it to <b>fileName</b>.
   */
  public static void createFile(Document doc, String fileName)
  {
    File file = new File(fileName);
    // An existing file is deleted first; a failed delete is only logged and the write is still
    // attempted.
    if(file.exists())
    {
      boolean deleteSucess = file.delete();
      if(!deleteSucess) log.warn("fail to delete existing file " + fileName);
    }
    createFile(doc, new File(fileName));
  }

  /**
   * Takes <b>doc</b> and outputs it to <b>file</b>.
   */
  public static void createFile(Document doc, File file)
  {
    TransformerFactory transformerFactory = TransformerFactory.newInstance();

    if(log.isDebugEnabled()) log.debug("DomUtil: TransformerFactory:" + transformerFactory.getClass());

    Transformer transformer = null;
    try
    {
      transformer = transformerFactory.newTransformer();
      // Sets standalone='no' in the XML declaration; createWriter and createByte set the same
      // property.
      transformer.setOutputProperty(OutputKeys.STANDALONE, "no");
      DOMSource source = new DOMSource(doc);
      // The result is given as a URI path string rather than an open stream, so the transformer
      // opens the file from that path itself.
      StreamResult result = new StreamResult(file.toURI().getPath());
      transformer.transform(source, result);
    }
    catch(TransformerConfigurationException e)
    {
      // On either failure the method returns normally after logging, so the file may be missing or
      // only partly written.
      log.error("error configuring writing to file " + file.getName(), e);
    }
    catch(TransformerException e)
    {
      log.error("error writing to file " + file.getName(), e);
    }

  }

  /**
   * Takes <b>doc</b> and returns it serialised as a String.
   */
  public static String createString(Document doc)
  {
    Writer outWriter = new StringWriter();
    // createWriter logs rather than throws on failure, so the result may be empty or partial.
    createWriter(doc, outWriter);
    String result = outWriter.toString();
    try
    {
      // Flushing and closing a StringWriter after reading it does not change result; the
      // IOException branch is only required by the Writer signature.
      outWriter.flush();
      outWriter.close();
    }
    catch(IOException e)
    {
      log.error("serialising doc", e);
    }
    return result;

  }

  /**
   * Runs an identity transform of doc into outWriter and leaves the Writer open for the caller.
   * Configuration and transform errors are logged, while a missing TransformerFactory surfaces as
   * the declared Error.
   */
  public static void createWriter(Document doc, Writer outWriter) throws TransformerFactoryConfigurationError
  {
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    Transformer transformer = null;
    try
    {
      transformer = transformerFactory.newTransformer();
      DOMSource source = new DOMSource(doc);
      StreamResult result = new StreamResult(outWriter);
      transformer.setOutputProperty(OutputKeys.STANDALONE, "no");
      transformer.transform(source, result);
    }
    catch(TransformerConfigurationException e)
    {
      log.error("error configuring writing to string ", e);
    }
    catch(TransformerException e)
    {
      log.error("error writing to string ", e);
    }
  }






  /**
   * Takes <b>doc</b> and outputs it to <b>out</b>.
   */
  public static void createByte(Document doc, OutputStream out)
  {
    // The caller keeps ownership of out; this method does not close it. Failures are logged with
    // the same messages as createWriter.
    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    Transformer transformer = null;
    try
    {
      transformer = transformerFactory.newTransformer();
      DOMSource source = new DOMSource(doc);
      StreamResult result = new StreamResult(out);
      transformer.setOutputProperty(OutputKeys.STANDALONE, "no");
      transformer.transform(source, result);
    }
    catch(TransformerConfigurationException e)
    {
      log.error("error configuring writing to string ", e);
    }
    catch(TransformerException e)
    {
      log.error("error writing to string ", e);
    }
  }

  /**
   * Returns the number of Element nodes in <b>inNodeList</b>.
   */
  public static int getCountNodeInNodeList(NodeList inNodeList)
  {
    int numNodes = 0;
    for(int i = 0; i < inNodeList.getLength(); i++)
    {
      // Only element nodes are counted; text, comment and other nodes are ignored, so the result
      // can be less than getLength.
      if(inNodeList.item(i).getNodeType() == Node.ELEMENT_NODE) numNodes++;

    }
    return numNodes;
  }



  /**
   * Takes <b>doc</b> and <b>reader</b> reads xslt stylesheet and tries to transform doc using the xslt stylesheet
   * in reader.
   */
  public static Document XSLTTransformer(Reader reader, Document doc) throws StatsException
  {
    Document resultDom = null;
    try
    {
      // doc is serialised to text and fed in as a stream source, so the stylesheet works on a
      // reparsed copy and the input document is not modified.
      StreamSource streamSource = new StreamSource(new StringReader(createString(doc)));
      StringWriter writerOut = new StringWriter();
      StreamResult streamResult = new StreamResult(writerOut);

      TransformerFactory tFactory = TransformerFactory.newInstance();
      // The stylesheet is compiled from reader on every call; a syntax error in it surfaces as
      // TransformerConfigurationException.
      Transformer transformer = tFactory.newTransformer(new StreamSource(reader));
      transformer.transform(streamSource, streamResult);

      // The transform output is parsed again through createDocument, so it must be well-formed
      // XML, and the external-entity settings of getDocumentBuilder apply to it.
      resultDom = createDocument(new StringReader(writerOut.toString()));

    }
    catch(StatsException e)
    {
      // Every failure, including a parse failure already wrapped by createDocument, is rethrown as
      // StatsException, so callers handle a single exception type.
      throw new StatsException(e);
    }
    catch(TransformerConfigurationException e)
    {
      throw new StatsException(e);
    }
    catch(TransformerException e)
    {
      throw new StatsException(e);
    }
    return resultDom;
  }


  /**
   * Returns null if no child derivation element exist.
   */
  public static Element getNodeDerivation(Element item)
  {
    // getElementsByTagName searches all descendants in document order, so a derivation element at
    // any depth counts and the first one found is returned.
    NodeList listItem = item.getElementsByTagName("derivation");
    if(listItem.getLength() > 0) return(Element) listItem.item(0);
    return null;
  }







  public static NodeList getAllForms(final Element returnEl)
  {
    if(returnEl == null) return new EmptyNodeList();
    // ReturnNodeSorter is called on returnEl before the list is built, so this call can change
    // returnEl. The returned NodeList is live and reflects later changes to the tree.
    ReturnNodeSorter.sortFormsAscending(returnEl);
    return returnEl.getElementsByTagName("form");
  }

  /**
   * Returned for a null input so callers can loop with getLength and item without a null check;
   * item gives null for every index, as DOM does for an out-of-range index.
   */
  private static final class EmptyNodeList implements NodeList
  {
    public int getLength()
    {
      return 0;
    }

    public Node item(int index)
    {
      return null;
    }

  }

  public static Element getElementFromNodeList(NodeList nodes, int index)
  {
    // item returns null for an out-of-range index, so the result is null rather than an exception.
    return(Element) nodes.item(index);
  }

  public static NodeList getAllChildElements(final Element parentElement, final String childElementTagName)
  {
    // Returns a live list of matching descendants at any depth, not just direct children.
    return parentElement.getElementsByTagName(childElementTagName);
  }


  public static Element getFirstChildElement(final Element parentElement, final String childElementTagName)
  {
    if(parentElement == null) return null;
    // Like getAllChildElements, this searches all descendants, so it can return a nested element;
    // item(0) gives null when none exist.
    return(Element) parentElement.getElementsByTagName(childElementTagName).item(0);
  }


  public static String getComment(Element parent)
  {
    try
    {
      // A null parent gives null here, which getText turns into an empty string. A missing comment
      // child throws and is mapped to an empty string below, so this method never throws.
      return getText(DomUtil.getFirstChildElementByName(parent, "comment"));
    }
    catch(StatsException e)
    {
      log.debug("no comment found. returning blank");
      return "";
    }
  }


  public static Element getReturn(Document dom) throws StatsException
  {
    Element rtnEl = dom.getDocumentElement();
    // The root name is compared ignoring case, so 'Return' or 'RETURN' passes.
    if(!rtnEl.getNodeName().equalsIgnoreCase("return")) throw new StatsException("Invalid Document (No Return node)");
    return rtnEl;
  }


  /**
   * Returns the value of the attribute
   * with the name <b>attrName</b>
   * from the given Node.
   */
  public static String getAttributeValue(Node node, String attrName)
  {
    // Attribute names are matched ignoring case, unlike Element.getAttribute. node must be an
    // element, since other node types return no attribute map. A null attrName or no match gives
    // null.
    NamedNodeMap attributes = node.getAttributes();

    for(int i = 0; i < attributes.getLength(); i++)
    {
      Node currentNode = attributes.item(i);

      if(attrName != null && attrName.equalsIgnoreCase(currentNode.getNodeName()))
      {
        return currentNode.getNodeValue();
      }
    }

    return null;
  }

  /**
   * Sets the package attributes on doc's existing root element and appends a new return element
   * carrying the return identifiers. doc is changed in place and the same instance is returned,
   * and each call appends another return element.
   */
  public static Document createPackage(Document doc, String pkgSubId, String pkgRevisionNum, String retSubId, String retRevisionNum, String returnId, String lodgementDte,
          String packageRevisionCompleteInd, String receiptTxt, String revisionType, String pkgLodgementRevisionNum)
  {
    Element packageEle = doc.getDocumentElement();

    packageEle.setAttribute("packageSubmitionId", pkgSubId);
    packageEle.setAttribute("packageRevisonNum", pkgRevisionNum);
    packageEle.setAttribute("packageRevisionCompleteInd", packageRevisionCompleteInd);
    packageEle.setAttribute("packageReceiptNo", receiptTxt);
    packageEle.setAttribute("packageRevisonType", revisionType);
    packageEle.setAttribute("packageLodgementRevisionNum", pkgLodgementRevisionNum);
    packageEle.setAttribute("packageLodgementDate", lodgementDte);
    Element returnEle = doc.createElement("return");
    packageEle.appendChild(returnEle);

    returnEle.setAttribute("retSubId", retSubId);
    returnEle.setAttribute("retRevisionNum", retRevisionNum);
    returnEle.setAttribute("returnId", returnId);

    return doc;
  }

  @Deprecated
  public static final Document filterRuleToCanonicalForm(final Document doc) throws StatsException
  {
    NodeList derivationNL = DomUtil.getReturn(doc).getElementsByTagName("derivation");
    int dervItemLength = derivationNL.getLength();

    // Remove all derivation nodes
    for(int idx = 0; idx < dervItemLength; idx++)
    {
      // derivationNL is live, so each removal shrinks it. Setting idx to -1 restarts from index 0
      // after the loop increment, and dervItemLength is lowered to track the list. Example with
      // three derivations: each pass removes item 0 until the count reaches zero.
      Node derv = derivationNL.item(idx);
      try
      {
        derv.getParentNode().removeChild(derv);
        dervItemLength--;
        idx = -1;
      }
      catch(Exception ex)
      {
        // do nothing
      }
    }

    // Item values made only of digits are rewritten in Double form: '12' becomes '12.0' and
    // '12345678901' becomes '1.2345678901E10'. Values with a sign or decimal point fail isNumeric
    // and are left as they are, and a parse failure writes '0.0'.
    NodeList itemNodes = DomUtil.getReturn(doc).getElementsByTagName("item");
    int itemLength = itemNodes.getLength();
    for(int idx = 0; idx < itemLength; idx++)
    {
      Double numberValue = null;
      Node item = itemNodes.item(idx);
      String value = DomUtil.getText(item);
      if(StringUtils.isNumeric(value))
      {
        try
        {
          numberValue = Double.valueOf(value);
        }
        catch(Exception ex)
        {
          numberValue = 0.0d;
        }
      }
      if(numberValue != null)
      {
        // setTextChild replaces every Text child, so whitespace text around the value is dropped
        // too; CDATA children stay in place.
        DomUtil.setTextChild(item, String.valueOf(numberValue));
      }
    }
    // normalize merges adjacent Text nodes left behind by the removals and rewrites.
    doc.normalize();
    return doc;
  }

  /**
   * Removes derivation from the given set and returns that same set, so the caller's set is
   * modified.
   */
  public static Set<Node> removeNode(Element derivation, Set<Node> derivationToProcess, Comparator comparator)
  {
    derivationToProcess.remove(derivation);

    return derivationToProcess;
  }
}
