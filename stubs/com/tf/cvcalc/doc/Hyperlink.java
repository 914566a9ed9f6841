// Stand-in for the host spreadsheet program's hyperlink: external (address or target) or a link
// into the document (sub-address).
package com.tf.cvcalc.doc;

public class Hyperlink {
    private final String address;
    private final String subAddress;

    public Hyperlink(String address, String subAddress) {
        this.address = address;
        this.subAddress = subAddress;
    }

    public boolean isExternal() { return address != null; }
    public boolean isDocumentLink() { return address == null && subAddress != null; }
    public String getAddress() { return address; }
    public String getTarget() { return address; }
    public String getSubAddress() { return subAddress; }
}
