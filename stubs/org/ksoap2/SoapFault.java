// Stand-in for ksoap2-android (org.ksoap2, not served here): a <Fault> the server answered with.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String faultcode, String faultstring) {
        // The message here joins code and text, unlike the library's SoapFault, whose getMessage
        // gives only the fault string.
        super(faultcode + ": " + faultstring);
    }
}
