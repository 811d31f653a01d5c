// Stand-in for ksoap2-android (org.ksoap2, not served here): the SOAP envelope version and body.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public Object bodyOut;
    public Object bodyIn;

    /**
     * The version is ignored and the envelope is always SOAP 1.1, unlike the library, which picks
     * the envelope namespace from it.
     */
    public SoapEnvelope(int version) {
    }
}
