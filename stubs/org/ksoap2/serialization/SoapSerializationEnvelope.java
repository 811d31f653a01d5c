// Stand-in for ksoap2-android (org.ksoap2, not served here): writes the request SoapObject as a
// SOAP 1.1 envelope and reads the answer back into SoapObject / SoapPrimitive trees.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** .NET services take the parameters in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The body's answer: its only child, all children when several, null when none. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body == null || body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> all = new Vector<>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            all.add(body.getProperty(i));
        }
        return all;
    }

    public String writeRequest() {
        SoapObject method = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        if (dotNet) {
            xml.append('<').append(method.getName()).append(" xmlns=\"").append(escape(method.getNamespace())).append("\">");
        } else {
            xml.append("<n0:").append(method.getName()).append(" xmlns:n0=\"").append(escape(method.getNamespace())).append("\">");
        }
        // Each value is written as escaped text only, with no xsi:type attribute, and the
        // PropertyInfo type is never read; ksoap2 writes a type attribute for each value unless
        // implicitTypes is set, and declares the namespaces for it on the envelope.
        for (PropertyInfo property : method.properties) {
            xml.append('<').append(property.name).append('>')
                    .append(property.value == null ? "" : escape(property.value.toString()))
                    .append("</").append(property.name).append('>');
        }
        xml.append(dotNet ? "</" : "</n0:").append(method.getName()).append(">");
        return xml.append("</v:Body></v:Envelope>").toString();
    }

    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        bodyIn = null;
        // Everything before the Body, the Header too, is skipped, whereas ksoap2 keeps the
        // received header elements in headerIn.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
                    && "Body".equals(parser.getName())) {
                parser.nextTag();
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    return;
                }
                Object element = readElement(parser);
                if (element instanceof SoapObject && "Fault".equals(((SoapObject) element).getName())) {
                    bodyIn = fault((SoapObject) element);
                } else if (element instanceof SoapObject) {
                    bodyIn = element;
                } else {
                    SoapObject wrapper = new SoapObject("", "");
                    wrapper.addProperty(property(((SoapPrimitive) element).getName(), element));
                    bodyIn = wrapper;
                }
                return;
            }
        }
        throw new XmlPullParserException("no SOAP body in the answer");
    }

    private static SoapFault fault(SoapObject element) {
        String code = null, text = null;
        for (PropertyInfo property : element.properties) {
            if ("faultcode".equals(property.name)) code = String.valueOf(property.value);
            if ("faultstring".equals(property.name)) text = String.valueOf(property.value);
        }
        return new SoapFault(code, text);
    }

    /** Reads the element the parser stands on, up to its end tag. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (object == null) object = new SoapObject(namespace, name);
                String childName = parser.getName();
                object.addProperty(property(childName, readElement(parser)));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        if (object != null) {
            return object;
        }
        // An empty element is an empty list; one holding text is a value.
        return text.toString().trim().isEmpty() ? new SoapObject(namespace, name) : new SoapPrimitive(namespace, name, text.toString());
    }

    private static PropertyInfo property(String name, Object value) {
        PropertyInfo property = new PropertyInfo();
        property.setName(name);
        property.setValue(value);
        return property;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
