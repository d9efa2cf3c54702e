package au.gov.jalritia.stats.util;

import au.gov.jalritia.stats.ProgressDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XsltTransformationUtil {

    /**
     * This method performs an XLST transformation on a file.
     *
     * @param progress The progress indicator for the UI to display.
     * @param progressInc The percent increment to indicate.
     * @param inputFile The file to apply the transformation to.
     * @param firstParamName The name of the paramiter for the first transform.
     * @param firstParamFile The value, the file name of the paramteter for the first transform.
     * @param firstTransformFile The filename for the first transform.
     * @param firstTransformNickname The nick name used for reporting the transform.
     * @param outputFile The final output file.
     * @throws Exception
     * @throws TransformerFactoryConfigurationError
     * @throws TransformerConfigurationException
     * @throws FileNotFoundException
     * @throws MalformedURLException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     * @throws TransformerException
     */
    public static void doSingleTransformation( ProgressDialog progress, int progressInc, File inputFile,
                                               String firstParamName, File firstParamFile,
                                               String firstTransformFile,
                                               String firstTransformNickname,
                                               File outputFile)
            throws Exception, TransformerFactoryConfigurationError, TransformerConfigurationException,
                   FileNotFoundException, MalformedURLException, ParserConfigurationException, SAXException,
                   IOException, TransformerException {
        
        Document step1Doc = null;
        Document step2Doc = null;
        DocumentBuilderFactory dFactory = null;
        try {
            
            // create a document to hold the XSLT, this is used during transformation.
            InputStream instr = ClassLoader.getSystemResourceAsStream( firstTransformFile );
            if ( instr == null ) {
                throw new Exception( "Couldn't find resource '" + firstTransformFile + "'" );
            }

            // Using factory get an instance of document builder
            dFactory = DocumentBuilderFactory.newInstance();
            dFactory.setNamespaceAware( true );
            DocumentBuilder dBuilder1 = dFactory.newDocumentBuilder();
            step1Doc = dBuilder1.parse( new InputSource( instr ) );
            
        }
        catch ( Exception e ) {
            throw ( e );
        }

        
        // create a transformer factory.
        TransformerFactory tFactory = TransformerFactory.newInstance();

        // The factory is assumed to be a SAXTransformerFactory; it also supplies
        // the serializing transformer.
        SAXTransformerFactory stf = (SAXTransformerFactory)tFactory;
        progress.setDescription( "Performing XSLT transform..." );
        progress.setPercentComplete( progress.getPercentComplete() + progressInc );
        transform( firstParamName, firstParamFile, firstTransformNickname, inputFile, outputFile, step1Doc, "temp.xml",
                   tFactory, stf );
    }
    
    
    /**
     * This method performs two chained XLST transformations on a file.
     *
     * @param progress The progress indicator for the UI to display.
     * @param progressInc The percent increment to indicate.
     * @param inputFile The file to apply the transformation to.
     * @param firstParamName The name of the paramiter for the first transform.
     * @param firstParamFile The value, the file name of the paramteter for the first transform.
     * @param firstTransformFile The filename for the first transform.
     * @param firstTransformNickname The nick name used for reporting the transform.
     * @param secondTransformFile The filename for the second transform.
     * @param secondTransformNickname The nick name used for reporting the second transform.
     * @param tempFile The intermediate file that will be used during transformation.
     * @param outputFile The final output file.
     * @throws Exception
     * @throws TransformerFactoryConfigurationError
     * @throws TransformerConfigurationException
     * @throws FileNotFoundException
     * @throws MalformedURLException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     * @throws TransformerException
     */
    public static void doDoubleTransformation(ProgressDialog progress, int progressInc, File inputFile,
                                               String firstParamName, File firstParamFile,
                                               String firstTransformFile,
                                               String firstTransformNickname,
                                               String secondTransformFile,
                                               String secondTransformNickname,
                                               File tempFile,
                                               File outputFile)
            throws Exception, TransformerFactoryConfigurationError, TransformerConfigurationException,
            FileNotFoundException, MalformedURLException, ParserConfigurationException, SAXException,
            IOException, TransformerException {
        
        Document step1Doc = null;
        Document step2Doc = null;
        DocumentBuilderFactory dFactory = null;
        try {
            
            // create a document to hold the XSLT, this is used during transformation.
            InputStream instr = ClassLoader.getSystemResourceAsStream( firstTransformFile );
            if ( instr == null ) {
                throw new Exception( "Couldn't find resource '" + firstTransformFile + "'" );
            }

            // Using factory get an instance of document builder
            dFactory = DocumentBuilderFactory.newInstance();
            dFactory.setNamespaceAware( true );
            DocumentBuilder dBuilder1 = dFactory.newDocumentBuilder();
            step1Doc = dBuilder1.parse( new InputSource( instr ) );
            
            // create a document to hold the XSLT, this is used during transformation.
            DocumentBuilder dBuilder2 = dFactory.newDocumentBuilder();
            instr = ClassLoader.getSystemResourceAsStream( secondTransformFile );
            if ( instr == null ) {
                throw new Exception( "Couldn't find resource '" + secondTransformFile + "'" );
            }
            step2Doc = dBuilder2.parse( new InputSource( instr ) );
        }
        catch ( Exception e ) {
            throw ( e );
        }

        progress.setDescription( "Performing XSLT transform step 1..." );
        progress.setPercentComplete( progress.getPercentComplete() + progressInc );
        
        // create a transformer factory.
        TransformerFactory tFactory = TransformerFactory.newInstance();

        // The factory is assumed to be a SAXTransformerFactory; it also supplies
        // the serializing transformer.
        SAXTransformerFactory stf = (SAXTransformerFactory)tFactory;
        progress.setDescription( "Performing XSLT transform step 1..." );
        progress.setPercentComplete( progress.getPercentComplete() + progressInc );
        transform( firstParamName, firstParamFile, firstTransformNickname, inputFile, tempFile, step1Doc, "temp.xml",
                   tFactory, stf );

        // The second transform reads the intermediate file produced by the first
        progress.setDescription( "Performing XSLT transform step 2..." );
        progress.setPercentComplete( progress.getPercentComplete() + progressInc );
        transform( null, null, secondTransformNickname, tempFile, outputFile, step2Doc, "output.xml",
                   tFactory, stf );
    }
    
    /**
     * This method performs an XSLT translation.
     *
     * @param paramName The name of the first paramiter for the first transformation.
     * @param paramFile The value of the paramiter for the first transform, assumed to be a file.
     * @param txNickName An arbitrary description for the transformation.
     * @param inFile The input file to transform.
     * @param outFile The output file for transformation.
     * @param doc The XSLT transform in DOM format.
     * @param systemId The system id given to the parsed input document.
     * @param tFactory The transformation factory.
     * @param stf The Cast of the transformation factory.
     * @throws TransformerConfigurationException
     * @throws FileNotFoundException
     * @throws MalformedURLException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     * @throws TransformerException
     */
    private static void transform( String paramName, File paramFile, String txNickName,
                                   File inFile, File outFile, Document doc, String systemId,
                                   TransformerFactory tFactory, SAXTransformerFactory stf)
            throws TransformerConfigurationException, FileNotFoundException, MalformedURLException,
                   ParserConfigurationException, SAXException, IOException, TransformerException {
        

        // Compile the XSLT document into templates.
        DOMSource xslDomSource = new DOMSource( doc, txNickName );
        Templates templateStep = tFactory.newTemplates( xslDomSource );

        // Open the mapped file as a file input stream
        InputStream in = new FileInputStream( inFile );

        // Create a Stream Result to hold the serialized output of the transformation
        FileOutputStream fileOut = new FileOutputStream( outFile );
        StreamResult streamOut = new StreamResult( fileOut );

        // Create a transformer to perform the actual transformation
        Transformer transformStep = templateStep.newTransformer();

        // set the transform paramiter
        if(paramFile != null){
            transformStep.setParameter( paramName, paramFile.toURL().toString() );
        }

        // Parse the input file into a DOM, transform it into a document fragment,
        // then serialize that fragment to the output file.
        DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
        dFactory.setCoalescing( true );
        dFactory.setNamespaceAware( true );
        // Do not resolve external entities in the input document
        dFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        dFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        DocumentBuilder docBuilder = dFactory.newDocumentBuilder();
        Document docIn;
        try {
            docIn = docBuilder.parse( new InputSource( in ) );
        }
        finally {
            in.close();
        }

        Document docOut = docBuilder.newDocument();
        DocumentFragment outNode = docOut.createDocumentFragment();

        transformStep.transform( new DOMSource( docIn, systemId), new DOMResult( outNode ) );

        // Send output to the Result object
        Transformer txSerializer = stf.newTransformer();
        Properties serializationProps = transformStep.getOutputProperties();
        txSerializer.setOutputProperties( serializationProps );
        try {
            txSerializer.transform( new DOMSource( outNode ), streamOut );
        }
        finally {
            fileOut.close();
        }
    }
}
