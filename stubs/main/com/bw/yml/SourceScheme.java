// Stand-in for the vendor YModem library's source kinds (com.bw.yml.SourceScheme): where the image
// to send comes from.
package com.bw.yml;

public enum SourceScheme {
    ASSETS, FILE
}
