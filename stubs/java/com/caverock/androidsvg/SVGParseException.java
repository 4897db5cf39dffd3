// Replacement for the patched AndroidSVG build the app was written against, handing on to the served AndroidSVG.
// Thrown by this package's SVG when the served parser rejects a document or the document cannot be read.
package com.caverock.androidsvg;

public class SVGParseException extends Exception {

    SVGParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
