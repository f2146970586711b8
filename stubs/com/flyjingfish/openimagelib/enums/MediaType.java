// Stand-in for the OpenImage image viewer library (not served).
package com.flyjingfish.openimagelib.enums;

public enum MediaType {
    NONE, IMAGE
}
