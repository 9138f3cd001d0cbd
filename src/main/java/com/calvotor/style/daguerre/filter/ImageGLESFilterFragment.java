/*
 * Subclass of ImageFilterFragment that adds no behavior of its own.
 */
package com.calvotor.style.daguerre.filter;

public class ImageGLESFilterFragment extends ImageFilterFragment {

}
