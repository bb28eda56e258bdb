// Stand-in for the Baidu location SDK's listener class (com.baidu.location), which no registry
// serves: a BDLocationListener that is also told why no fix could be had.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {

    /**
     * Called before an empty result when no fix can be had. diagnosticType 4 = no location
     * permission, 5 = no location provider is on; locType is always 0 here.
     */
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
    }
}
