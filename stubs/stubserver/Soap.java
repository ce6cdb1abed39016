/*
 * Stand-in for the app's SOAP web services (part of the server replacement in stubs/): reads a SOAP
 * request by element name and writes replies in the ASMX shapes that the app's parsers read.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class Soap {

	/** The method element of a request's soap:Body. */
	static class Req {
		String mMethod;
		String mNs;
		Element mCall;

		Req(String body, String soapAction) throws Exception {
			// a bare & that starts no entity is read as text (the app once sent free text unescaped)
			body = body.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element env = f.newDocumentBuilder()
					.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			Element soapBody = child(env, "Body");
			mCall = soapBody == null ? null : first(soapBody);
			if (mCall != null) {
				mMethod = mCall.getLocalName();
				mNs = mCall.getNamespaceURI();
			} else if (soapAction != null) {
				mMethod = soapAction.replace("\"", "").replaceAll(".*/", "");
			}
			if (mNs == null) {
				mNs = "http://ns.example/";
			}
		}

		/** The element at a path of child names ("filter/ActionId"), or null. */
		Element el(String path) {
			Element e = mCall;
			for (String name : path.split("/")) {
				e = e == null ? null : child(e, name);
			}
			return e;
		}

		/** The text at a path; null when missing, empty or "null" (the app's text for a null value). */
		String get(String path) {
			Element e = el(path);
			String s = e == null ? null : e.getTextContent().trim();
			return s == null || s.isEmpty() || s.equals("null") ? null : s;
		}

		/** The child elements of the element at a path. */
		List<Element> children(String path) {
			List<Element> l = new ArrayList<Element>();
			Element e = el(path);
			for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					l.add((Element) n);
				}
			}
			return l;
		}

		/** The ids in the element at a path, e.g. "filter/ModelIds" for its int elements; "0" = none. */
		List<String> list(String path) {
			List<String> l = new ArrayList<String>();
			for (Element e : children(path)) {
				String s = e.getTextContent().trim();
				if (!s.isEmpty() && !s.equals("0")) {
					l.add(s);
				}
			}
			return l;
		}
	}

	/** The text of a child element, "" when missing. */
	static String text(Element e, String name) {
		Element c = child(e, name);
		return c == null ? "" : c.getTextContent().trim();
	}

	static Element child(Element e, String name) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	static Element first(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	/**
	 * A reply. A start tag that opens a container is followed by one space: GetAd reads the event
	 * after every start tag as its text, and would otherwise swallow a container's first child.
	 */
	static class Out {
		private final StringBuilder mSb = new StringBuilder();

		Out(String method, String ns) {
			mSb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope")
					.append(" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"")
					.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
					.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>");
			if (method != null) {
				mSb.append('<').append(method).append("Response xmlns=\"").append(ns).append("\"> ");
			}
		}

		Out open(String tag) {
			mSb.append('<').append(tag).append("> ");
			return this;
		}

		Out close(String tag) {
			mSb.append("</").append(tag).append('>');
			return this;
		}

		Out leaf(String tag, Object value) {
			String s = value == null ? "" : value.toString();
			if (s.isEmpty()) {
				mSb.append('<').append(tag).append("/>");
			} else {
				mSb.append('<').append(tag).append('>').append(escape(s)).append("</").append(tag).append('>');
			}
			return this;
		}

		Out raw(String xml) {
			mSb.append(xml);
			return this;
		}

		String end(String method) {
			if (method != null) {
				mSb.append("</").append(method).append("Response>");
			}
			return mSb.append("</soap:Body></soap:Envelope>").toString();
		}
	}

	/** The app joins the reply's lines without newlines, so newlines travel as character references. */
	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "")
				.replace("\n", "&#10;");
	}
}
