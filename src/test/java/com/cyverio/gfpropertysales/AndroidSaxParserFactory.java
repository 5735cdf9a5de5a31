/*
 * Wraps the JVM's built-in factory, turns on namespace processing for it once in the constructor,
 * and passes parser creation and feature calls through to it. install must run before the code
 * under test asks SAXParserFactory.newInstance for a factory.
 */
package com.cyverio.gfpropertysales;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's part (the JVM stands in for the phone's XML library): a phone's SAXParserFactory
 * gives readers that process namespaces, so handlers get each element's local name; the JVM's
 * default factory does not, and localName comes back empty. install() makes newInstance() give
 * the phone's behaviour.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {

	/**
	 * newDefaultInstance ignores the system property that install sets, so the wrapped factory is
	 * never this class again and creating it does not loop.
	 */
	private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		// Set on the inner factory. A setNamespaceAware call on this wrapper is not passed
		// through, so callers cannot turn it off.
		factory.setNamespaceAware(true);
	}

	public static void install() {
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSaxParserFactory.class.getName());
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return factory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		factory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return factory.getFeature(name);
	}
}
